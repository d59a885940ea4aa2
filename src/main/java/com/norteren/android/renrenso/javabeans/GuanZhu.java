/*
 * Holds one page of a paged news list: four paging counts and an array of the inner News entries,
 * all filled through setters. Of the counts only pageCount has a getter. getNews returns the
 * stored array itself, so changes made to it show in this object.
 */
package com.norteren.android.renrenso.javabeans;

/**
 * One page of the most followed news.
 */
public class GuanZhu {

    private int pageNo;
    private int pageCount;
    private int pageSize;
    private int recordsCount;
    /**
     * Null until setNews is called, so getNews can return null.
     */
    private News[] news;

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setRecordsCount(int recordsCount) {
        this.recordsCount = recordsCount;
    }

    public News[] getNews() {
        return news;
    }

    public void setNews(News[] news) {
        this.news = news;
    }

    /**
     * A non-static inner class, so each instance keeps a reference to an enclosing GuanZhu and can
     * only be created through one, as outer.new News().
     */
    public class News {
        private String title;
        private String time;
        /**
         * Kept as text like the other fields; nothing here parses or checks it.
         */
        private String hots;
        private String from;
        private String url;
        private String comments;
        /**
         * intro has a setter but no getter, so it can be set but not read back through this class.
         */
        private String intro;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getHots() {
            return hots;
        }

        public void setHots(String hots) {
            this.hots = hots;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getComments() {
            return comments;
        }

        public void setComments(String comments) {
            this.comments = comments;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }
    }
}
