/*
 * One page of a news list: its position among the pages, the item count and the items.
 */
package com.norteren.mobile.common.news;

public class NewsPageResult {
	public int pageNo;
	public int pageSize;
	public int pages;
	public long recordCount;
	public long maxId;
	public News[] result;
}
