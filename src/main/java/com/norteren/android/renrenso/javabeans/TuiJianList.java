/*
 * Serializable paged list of Result entries, each holding pic, url, title and intro strings.
 */
package com.norteren.android.renrenso.javabeans;

import java.io.Serializable;

public class TuiJianList implements Serializable{

	private static final long serialVersionUID = 1849484260488438784L;
    
    /**
     * Result is a non-static inner class, so serializing a Result also serializes its enclosing
     * TuiJianList.
     */
    public class Result implements Serializable{
    	private static final long serialVersionUID = 1163834659375979062L;
        public String pic;
        public String url;
        public String title;
        public String intro;
    }

    public int page_size;
    public int page_count;
    public int page_no;
    public int records_count;
    public Result[] results;
}
