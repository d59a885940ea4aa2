/*
 * Carries the fields of a version check answer and compares its version with the running one, part
 * by dotted part.
 */
package com.norteren.android.renrenso.javabeans;

import com.norteren.jikenews.JikeConstant;

/**
 * The older version check's answer. getUpdate gives "0" (an update is offered) when version is
 * newer than the running JikeConstant.VERSION, else "-1" (nothing to do).
 */
public class Version {

    private String moblieType;
    private String version;
    private String des;
    private String url;
    private String pubTime;

    public String getMoblieType() {
        return moblieType;
    }

    public void setMoblieType(String moblieType) {
        this.moblieType = moblieType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public String getUpdate() {
        String[] mine = JikeConstant.VERSION.split("\\.");
        // A null version gives no parts, so the loop is skipped and the answer is "-1".
        String[] theirs = version == null ? new String[0] : version.split("\\.");
        for (int i = 0; i < theirs.length; i++) {
            // A part missing from the running version counts as 0: with VERSION "1.0" and version
            // "1.0.1", the third step compares 0 with 1 and returns "0".
            int a = i < mine.length ? Integer.parseInt(mine[i]) : 0;
            // A part that is not a whole number makes parseInt throw NumberFormatException out of
            // getUpdate.
            int b = Integer.parseInt(theirs[i]);
            if (a != b) {
                return b > a ? "0" : "-1";
            }
        }
        // Reached when every part of version matches, including when version is shorter, as "1"
        // against "1.0".
        return "-1";
    }
}
