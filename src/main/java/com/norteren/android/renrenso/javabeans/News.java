/*
 * Serializable value holder for one list item: six string fields set and read through accessors,
 * each null until it is set.
 */
package com.norteren.android.renrenso.javabeans;

import java.io.Serializable;

/**
 * One item of an older list page. level carries the list's rank value (hot, level or score).
 */
public class News implements Serializable {

    /**
     * A fixed serial version keeps saved copies readable while the fields stay compatible; an
     * incompatible field change needs a new value.
     */
    private static final long serialVersionUID = 1L;
    private String title;
    private String pubTime;
    /**
     * Set through setIntro only; there is no getter for it.
     */
    private String intro;
    private String url;
    private String from;
    private String level;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPubTime() {
        return pubTime;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
