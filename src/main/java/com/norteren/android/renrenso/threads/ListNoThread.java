/*
 * Builds one page of list rows for a screen identified by the what code and returns them as an
 * Android Message; it does not post that Message. The constructor fixes the screen code, list
 * type, page number and the optional page_url and h. run, also reached through start, picks one
 * Api call by matching what against IndexGr.ids and IndexSy.indexId, then turns each returned item
 * into a map keyed by view names. It packs the list into obj, what into what and type into arg1,
 * and puts isSuccess, isLastPage and sometimes page_url into the data Bundle. Everything runs on
 * whichever thread calls start or run.
 */
package com.norteren.android.renrenso.threads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norteren.android.renrenso.R;
import com.norteren.android.renrenso.api.Api;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.android.renrenso.javabeans.GpList;
import com.norteren.android.renrenso.javabeans.GuanZhu;
import com.norteren.android.renrenso.javabeans.ResultModel;
import com.norteren.android.renrenso.ui.item.IndexGr;
import com.norteren.android.renrenso.ui.item.IndexSy;
import com.norteren.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListNoThread {
	private Context context = null;
	private int what;
	/**
	 * Rows requested per call; every Api call below sends it together with page.
	 */
	private int PAGE_SIZE = 20;
	private int type = 0;
	private int page = 1;
	private String page_url = null;
	/**
	 * -1 means no h is given; h and page_url only affect the IndexSy.indexId[0] branch.
	 */
	private int h = -1;

	public ListNoThread(Context context, Handler handler, int what, int type,
			int page, String page_url, int h) {
		this.context = context;
		this.what = what;
		this.type = type;
		this.page = page;
		this.page_url = page_url;
		this.h = h;
	}

	public ListNoThread(Context context, Handler handler, int what, int page) {
		// Sets type to 1, and the five-argument form then sets page_url to null and h to -1.
		this(context, handler, what, 1, page);
	}

	public ListNoThread(Context context, Handler handler, int what, int type,
			int page) {
		this(context, handler, what, type, page, null, -1);
	}

	/**
	 * Delegates straight to run, so the request is made synchronously on the calling thread.
	 */
	public Message start() {
		return run();
	}

	public Message run() {
		Message message = new Message();
		Bundle bundle = new Bundle();
		boolean isSuccess = true;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		// A match here means what is a channel code, and its position j in IndexGr.ids is the
		// channel number sent to getPindao; this check takes priority over the IndexSy checks
		// below.
		int j = Utils.indexOf(IndexGr.ids, what);
		if (j > -1) {
			ApiResult<?> apiResult = Api.getPindao(j, PAGE_SIZE, page);
			if (apiResult.isSuccess()) {
				ResultModel rm = (ResultModel) apiResult.data;
				for (int i = 0, size = rm.news.length; i < size; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("rb_temperature", rm.news[i].getLevel() + "\u00b0C");
					map.put("rb_title", rm.news[i].getTitle());
					StringBuffer sb = new StringBuffer();
					sb.append("来自：").append(rm.news[i].getFrom());
					map.put("rb_sum", sb.toString());
					map.put("hidden_url", rm.news[i].getUrl());
					list.add(map);
				}
				// isLastPage compares the requested page with the server's page count, so page 3
				// of 3 gives true and page 2 of 3 gives false; every branch uses the same rule.
				bundle.putBoolean("isLastPage", page >= rm.page_count);
			} else {
				isSuccess = false;
			}
		} else if (what == IndexSy.indexId[0]) {
			ApiResult<ResultModel> apiResult;
			// Chooses the getSyZxw form: with both page_url and h set it sends both, with only h
			// it sends h, and otherwise it sends neither.
			if (page_url != null && h != -1) {
				apiResult = Api.getSyZxw(page_url, h,
						PAGE_SIZE, page);
			} else if (h != -1) {
				apiResult = Api.getSyZxw(h, PAGE_SIZE, page);
			} else {
				apiResult = Api.getSyZxw(PAGE_SIZE, page);
			}

			if (apiResult.state == ApiResult.SUCCESS) {
				ResultModel rm = apiResult.data;
				for (int i = 0, size = rm.news.length; i < size; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("time", rm.news[i].getPubTime());
					map.put("title", rm.news[i].getTitle());
					map.put("content", "来自：" + rm.news[i].getFrom());
					map.put("hidden_url", rm.news[i].getUrl());
					list.add(map);
				}
				// Only the first page's result is handed to IndexSy.writeZXW; later pages are
				// returned without it.
				if(page==1){
					IndexSy.writeZXW(context, rm);
				}

				bundle.putBoolean("isLastPage", page >= rm.page_count);
				// The server's page_url is passed back so the caller can send it with the next
				// page request.
				bundle.putString("page_url", rm.page_url);
			} else {
				isSuccess = false;
			}
		} else if (what == IndexSy.indexId[2]) {
			ApiResult<ResultModel> apiResult = Api.getSyToday(PAGE_SIZE, page);
			if (apiResult.state == ApiResult.SUCCESS) {
				ResultModel rm = apiResult.data;
				for (int i = 0, size = rm.news.length; i < size; i++) {
					Map<String, Object> map = new HashMap<String, Object>();

					String total = rm.news[i].getTitle();
					// The year field takes everything up to and including the first 年, and the
					// title takes everything after the first 日, trimmed. If 年 is missing, indexOf
					// gives -1 and the year is empty; if 日 is missing, anch is -1 and the whole
					// title is kept.
					int anch = total.indexOf("日");
					String year = total.substring(0, total.indexOf("年") + 1);
					String title = total.substring(anch + 1).trim();
					map.put("today_temperature", year);
					map.put("today_title", title);
					map.put("today_sum", "历史影响力:");

					// Levels 3 to 5 pick the matching star resource; every other value, 1 and 2
					// included, gets star_2.
					if ("1".equals(rm.news[i].getLevel())) {
						map.put("today_star", R.raw.star_2);
					} else if ("2".equals(rm.news[i].getLevel())) {
						map.put("today_star", R.raw.star_2);
					} else if ("3".equals(rm.news[i].getLevel())) {
						map.put("today_star", R.raw.star_3);
					} else if ("4".equals(rm.news[i].getLevel())) {
						map.put("today_star", R.raw.star_4);
					} else if ("5".equals(rm.news[i].getLevel())) {
						map.put("today_star", R.raw.star_5);
					}else{
						map.put("today_star", R.raw.star_2);
					}
					map.put("hidden_url", rm.news[i].getUrl());
					list.add(map);
				}
				bundle.putBoolean("isLastPage", page >= rm.page_count);
			} else {
				isSuccess = false;
			}

		} else if (what == IndexSy.indexId[1]) {
			ApiResult<GuanZhu> apiResult = Api.getSyGz(PAGE_SIZE, page);
			if (apiResult.state == ApiResult.SUCCESS) {
				GuanZhu guanZhu = apiResult.data;
				// Unlike the ResultModel branches, this one reads GuanZhu through getters and
				// takes its page count from getPageCount.
				for (int i = 0, size = guanZhu.getNews().length; i < size; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("gz_temperature", guanZhu.getNews()[i].getHots());
					map.put("gz_title", guanZhu.getNews()[i].getTitle());
					StringBuffer sb = new StringBuffer();
					// The summary holds the source and comment count on one line and the time on a
					// second line.
					sb.append("来自:").append(guanZhu.getNews()[i].getFrom())
							.append("  ").append("评论数:")
							.append(guanZhu.getNews()[i].getComments())
							.append("\n").append(guanZhu.getNews()[i].getTime());
					map.put("gz_sum", sb.toString());
					map.put("hidden_url", guanZhu.getNews()[i].getUrl());
					list.add(map);
				}
				bundle.putBoolean("isLastPage", page >= guanZhu.getPageCount());
			} else {
				isSuccess = false;
			}
		} else if (what == IndexSy.indexId[5]) {
			// Rows in this branch carry only a title and a URL.
			ApiResult<?> apiResult = Api.getSyRc(PAGE_SIZE, page);
			if (apiResult.isSuccess()) {
				ResultModel rm = (ResultModel) apiResult.data;
				for (int i = 0, size = rm.news.length; i < size; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("rb_title", rm.news[i].getTitle());
					map.put("hidden_url", rm.news[i].getUrl());
					list.add(map);
				}
				bundle.putBoolean("isLastPage", page >= rm.page_count);
			} else {
				isSuccess = false;
			}
		} else if (what == IndexSy.indexId[6]) {
			ApiResult<GpList> apiResult = Api.getGpList(PAGE_SIZE, page);
			if (apiResult.isSuccess()) {
				GpList gpList = apiResult.data;
				// GpList rows come from results, using name and hots, and the page count comes
				// from pages.
				for (int i = 0; i < gpList.results.length; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("cj_rmg_text", gpList.results[i].name);
					map.put("cj_rmg_temp", gpList.results[i].hots + "\u00b0C");
					map.put("hidden_url", gpList.results[i].url);
					list.add(map);
				}
				bundle.putBoolean("isLastPage", page >= gpList.pages);
			} else {
				isSuccess = false;
			}
		}
		// If what matched no branch, the list is empty, isSuccess stays true and the bundle gets
		// no isLastPage entry.
		message.obj = list;
		message.what = what;
		message.arg1 = type;
		// isSuccess is false only when the chosen Api call reported failure, and obj then holds an
		// empty list.
		bundle.putBoolean("isSuccess", isSuccess);
		message.setData(bundle);
		return message;
	}
}
