/*
 * One news item of a list page, as the news server's JSON gives it.
 */
package com.norteren.mobile.common.news;

public class News {
	public String id;
	public String docId;
	public String title;
	public String content;
	public String summary;
	public String author;
	public String site;
	public String jkUrl;
	public String url;
	public String publishTime;
	/** null when the item has no pictures */
	public Image[] images;
}
