/*
 * Serializable page of News items with page number, size, record and page counts and page_url.
 */
package com.norteren.android.renrenso.javabeans;

import java.io.Serializable;

public class ResultModel implements Serializable {

    private static final long serialVersionUID = -5417946969124398560L;
    public int page_no;
    public int page_size;
    public int records_count;
    public int page_count;
    public String page_url;
    public News[] news;
}
