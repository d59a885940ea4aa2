/*
 * Holds comments as a two-dimensional string array, with paging fields.
 */
package com.norteren.android.renrenso.javabeans;

public class Comments {

    public String comment_url;
    public int page_no;
    public int page_size;
    public int records_count;
    public String[][] comments;
}
