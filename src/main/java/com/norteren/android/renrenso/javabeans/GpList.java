/*
 * Paged list of Result entries, each with name, hots and url strings, plus page and record counts.
 */
package com.norteren.android.renrenso.javabeans;

public class GpList {

        public int page_no;
        public int page_size;
        public int records;
        public int pages;
        public Result[] results;
        
        public class Result{
        	public String name;
        	public String hots;
        	public String url;        	
        }
}
