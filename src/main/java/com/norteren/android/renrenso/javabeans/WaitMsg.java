/*
 * Serializable holder for a page of tips with its paging counts and fetch time; addMsg merges
 * another instance's tips into this one.
 */
package com.norteren.android.renrenso.javabeans;

import java.io.Serializable;

/**
 * The tips shown while the older screens wait, as the server pages them, with the time they were
 * fetched; addMsg appends an older saved set.
 */
public class WaitMsg implements Serializable {

    private static final long serialVersionUID = 1L;
    private int maxId;
    private int pageNo;
    private int pages;
    private int pageSize;
    private int records;
    /**
     * Starts as an empty array so addMsg can concatenate right away; addMsg needs both this array
     * and the other object's array to be non-null.
     */
    private Result[] results = new Result[0];
    private long time;

    public int getMaxId() {
        return maxId;
    }

    public void setMaxId(int maxId) {
        this.maxId = maxId;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setRecords(int records) {
        this.records = records;
    }

    public Result[] getResults() {
        return results;
    }

    public void setResults(Result[] results) {
        this.results = results;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Builds a new array with this object's tips first and the other's after, so 3 and 2 tips give
     * 5, with the other's at indexes 3 and 4; duplicates are kept. maxId becomes the larger of the
     * two, while the paging counts and time stay this object's.
     */
    public void addMsg(WaitMsg other) {
        Result[] all = new Result[results.length + other.results.length];
        System.arraycopy(results, 0, all, 0, results.length);
        System.arraycopy(other.results, 0, all, results.length, other.results.length);
        results = all;
        maxId = Math.max(maxId, other.maxId);
    }

    /**
     * A non-static inner class, so each Result keeps a reference to its WaitMsg, and serializing a
     * Result also writes that enclosing WaitMsg.
     */
    public class Result implements Serializable {
        private static final long serialVersionUID = 1L;
        private int id;
        private String title;
        private String content;
        private String pic;

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }
    }
}
