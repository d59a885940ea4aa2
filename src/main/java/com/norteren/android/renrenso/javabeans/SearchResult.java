/*
 * Holds one page of search results: the public result array plus paging counts, of which pageSize
 * can be set but not read back.
 */
package com.norteren.android.renrenso.javabeans;

/**
 * One page of search results.
 */
public class SearchResult {

    /**
     * Public and without accessors, so it is read and written directly and stays null until
     * assigned.
     */
    public News[] result;
    private int pageSize;
    private int pageno;
    private int records;

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageno() {
        return pageno;
    }

    public void setPageno(int pageno) {
        this.pageno = pageno;
    }

    public int getRecords() {
        return records;
    }

    public void setRecords(int records) {
        this.records = records;
    }
}
