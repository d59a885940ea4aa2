/*
 * One page of the today (history) list; nextPage is empty on the last page.
 */
package com.norteren.jikenews.model;

public class TodayList {
	public String nextPage;
	public int recordCount;
	public int pageNo;
	public int pageSize;
	public Result[] results;

	public class Result {
		public String docId;
		public String title;
		public String score;
	}
}
