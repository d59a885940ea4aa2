/*
 * Serializable favorite entry: url and title from the caller, plus the moment it was created.
 */
package com.norteren.android.renrenso.javabeans;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Favorite implements Serializable {
	private static final long serialVersionUID = 236472419738881076L;
	public String url = "";// 新闻链接
    public String title = "";// 新闻标题
    public String time = ""; // 收藏时间

    public Favorite(String url, String title) {
        this.url = url;
        this.title = title;
        // Local time at construction, formatted as yyyy-MM-dd HH:mm:ss, always 19 characters.
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
