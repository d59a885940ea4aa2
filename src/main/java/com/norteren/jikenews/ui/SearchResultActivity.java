/*
 * Every source of results takes the same route: each hit becomes a map with title and summary plus
 * either hidden_url or docId, images and site, and the list is posted as a Message to handler. The
 * handler appends the rows to resultList, which backs the adapter, records whether the last page
 * has been reached, drops the footer at that point, and clears isAddRunning. pageNo, isAddRunning
 * and isLastPage are shared by onScroll and by the paging callback handed to ContentActivity. When
 * no q extra is given, the caller must set the static fields url, from, word, type and
 * searchResult before starting the activity.
 */
package com.norteren.jikenews.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.android.renrenso.R;
import com.norteren.android.renrenso.adapter.ExtAdapter;
import com.norteren.android.renrenso.api.Api;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.jikenews.model.NewsContent;
import com.norteren.android.renrenso.javabeans.SearchResult;
import com.norteren.android.renrenso.ui.ContentActivity;
import com.norteren.jikenews.asynctask.impl.SearchAsyncTast;
import com.norteren.mobile.common.news.News;
import com.norteren.mobile.common.news.NewsPageResult;
import com.norteren.android.renrenso.utils.JikeAsyncTask;
import com.norteren.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the search results handed over in the static searchResult and loads further pages of 10
 * while scrolling. Tapping a result fetches its content and opens ContentActivity. Started with
 * the extra "q" (the search dialog of the tab shell), it searches that keyword itself through
 * SearchAsyncTast, 20 a page, and a result opens the program's ContentActivity.
 */
public class SearchResultActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    /**
     * 热词链接
     */
    public static String url = null;

    /**
     * 搜索结果数据源
     */
    public static SearchResult searchResult = null;

    /**
     * Chooses the paging source. A value of 1 pages by the hot-word url through Api.getRcSearch,
     * and any other value pages by word and type through Api.getSearch.
     */
    public static int from = 1;

    /**
     * 查询词,如果为相关词查询,则该值为NULL
     */
    public static String word = null;

    /**
     * 查询相关搜索用的索引
     */
    public static String type = null;

    private Button returnBtn = null;

    private TextView searchNumTextView = null;

    private ListView searchResultListView = null;

    /**
     * Rows shown by adapter. They are appended only in handleMessage, so their order follows the
     * order in which messages arrive.
     */
    private List<Map<String, Object>> resultList = null;

    private ExtAdapter adapter = null;

    /**
     * Loading footer. It is removed once the last page is reached or a page load fails, and it is
     * not added back.
     */
    private View footerView = null;

    private TextView footerTv = null;

    private LinearLayout main = null;

    private FrameLayout titleMain = null;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.search_result);

        returnBtn = (Button) this.findViewById(R.id.search_result_title_return_btn);
        returnBtn.setOnClickListener(this);

        searchNumTextView = (TextView) this.findViewById(R.id.search_result_top);

        footerView = View.inflate(this, R.layout.list_footer, null);
        footerTv = (TextView) footerView.findViewById(R.id.load_tip);
        main = (LinearLayout) this.findViewById(R.id.search_result_s);
        titleMain = (FrameLayout) this.findViewById(R.id.search_result_title_content);
        searchResultListView = (ListView) this.findViewById(R.id.search_result_listview);
        // The footer is added before setAdapter, which older Android versions require, and it is
        // not selectable, so it produces no item click. Because it comes last, list positions stay
        // equal to resultList indexes.
        searchResultListView.addFooterView(footerView, null, false);
        searchResultListView.setOnScrollListener(this);
        searchResultListView.setOnItemClickListener(this);

        resultList = new ArrayList<Map<String, Object>>();
        adapter = new ExtAdapter(this, resultList, R.layout.list_item_type_1, new String[]{"title", "summary"},
                new int[]{R.id.title, R.id.summary});

        searchResultListView.setAdapter(adapter);

        // Redraws the arrow and title of each bound row. The row whose position equals the
        // adapter's toggled one gets a multi-line title and the right icon; every other row, or
        // every row when the toggle is -1, gets a single line and the down icon.
        adapter.setOnClickViewBinder(R.id.img, new ExtAdapter.OnClickViewBinder() {
            public void setViewOnclick(int currentPosition, int postion, View view) {
                ImageView go = (ImageView) view.findViewById(R.id.img);
                TextView title = (TextView) view.findViewById(R.id.title);
                if (postion > -1) {
                    if (currentPosition == postion) {
                        title.setSingleLine(false);
                        go.setImageResource(R.drawable.right);
                    } else {
                        title.setSingleLine(true);
                        go.setImageResource(R.drawable.down);
                    }
                } else {
                    title.setSingleLine(true);
                    go.setImageResource(R.drawable.down);
                }
            }
        });

        // If neither q nor searchResult is set, the list stays empty and isAddRunning stays true,
        // so scrolling never loads anything.
        q = getIntent().getStringExtra("q");
        if (q != null) {
            search(pageNo);
        } else if (searchResult != null) {
            searchNumTextView.setText("共搜索到" + searchResult.getRecords() + "条结果");
            refreshList(searchResult);
        }

        onChangeSkin();
    }

    /**
     * The keyword of a search started with "q"; null for the older screens' searches.
     */
    private String q;

    /**
     * Loads one page of the q keyword. On failure the footer is removed and isAddRunning stays
     * set, so no further page is requested.
     */
    private void search(final int page) {
        new SearchAsyncTast(this, q, page, page == 1) {
            @Override
            protected void onPostExec(ApiResult<NewsPageResult> result) {
                if (result == null || !result.isSuccess()) {
                    searchResultListView.removeFooterView(footerView);
                    Toast.makeText(SearchResultActivity.this, "检查网络异常", Toast.LENGTH_SHORT).show();
                    return;
                }
                NewsPageResult r = result.getResult();
                searchNumTextView.setText("共搜索到" + r.recordCount + "条结果");
                List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                for (News n : r.result) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("title", n.title);
                    map.put("summary", "发布时间:" + n.publishTime + "\n来源:" + n.site);
                    map.put("docId", n.docId);
                    map.put("images", n.images);
                    map.put("site", "来源:" + n.site);
                    l.add(map);
                }
                Message message = new Message();
                message.what = R.layout.search_result;
                message.obj = l;
                // This is the last page when every record fits in the pages seen so far; for
                // example, page 2 with pageSize 20 and recordCount 35 gives 40 >= 35.
                message.getData().putBoolean("isLastPage", page * r.pageSize >= r.recordCount);
                // Posted to handler instead of appended here, so all sources share the one append
                // path.
                handler.sendMessage(message);
            }
        }.execute();
    }

    private void onChangeSkin() {
        boolean night = Utils.isNightModel(this);
        if (night) {
            main.setBackgroundColor(Color.DKGRAY);
            searchNumTextView.setTextColor(Color.parseColor("#fcff00"));
            footerView.setBackgroundResource(R.drawable.news_bg_night);
            footerTv.setTextColor(Color.WHITE);
            titleMain.setBackgroundResource(R.drawable.index_title_bg_night);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 由搜索结果刷新列表
     *
     */
    private void refreshList(SearchResult sr) {
        // May run on the paging threads. It only builds the message; the list itself changes in
        // handleMessage.
        Message message = new Message();
        Bundle data = new Bundle();
        int newResultNum = sr.result.length;
        Map<String, Object> map;
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < newResultNum; i++) {
            map = new HashMap<String, Object>();
            map.put("title", sr.result[i].getTitle());
            StringBuffer buf = new StringBuffer();
            buf.append("发布时间:").append(sr.result[i].getPubTime()).append("\n").append("来源:")
                    .append(sr.result[i].getFrom());
            map.put("summary", buf.toString());
            map.put("hidden_url", sr.result[i].getUrl());
            l.add(map);
        }
        int records = sr.getRecords();
        // The page size is read from getPageno. A value of 0 would throw ArithmeticException in
        // the division below.
        int pageSize = sr.getPageno();

        // The page count is records divided by pageSize, rounded up: 25 records at 10 a page gives
        // 2 + 1 = 3, so the flag is set once pageNo reaches 3. pageNo has already been raised by
        // the thread that fetched this page.
        boolean b = pageNo >= (records / pageSize + ((records % pageSize) > 0 ? 1 : 0));

        data.putBoolean("isLastPage", b);
        message.obj = l;
        message.what = R.layout.search_result;
        message.setData(data);
        handler.sendMessage(message);
    }

    /**
     * Created on the main thread together with the activity, so handleMessage runs there and
     * resultList is changed only from the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case R.layout.search_result:
                    // The message obj is the list of row maps built by search or refreshList.
                    resultList.addAll((List<Map<String, Object>>) msg.obj);
                    Bundle bundle = msg.getData();
                    isLastPage = bundle.getBoolean("isLastPage");
                    if (isLastPage) {
                        // Removing the footer at the last page hides the loading tip for good.
                        searchResultListView.removeFooterView(footerView);
                    }
                    // Cleared only after the rows are in place, so the next load can start.
                    isAddRunning = false;
                    adapter.notifyDataSetChanged();
                    searchResultListView.invalidate();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 监听
     *
     * @param view
     */
    public void onClick(View view) {

        if (this.returnBtn.equals(view)) {
            finish();
        }
    }

    /**
     * Starts true so no scroll load happens before the first results arrive, and is set again
     * whenever a page load starts.
     */
    private boolean isAddRunning = true;

    /**
     * The last page loaded. It is raised before each next request.
     */
    private int pageNo = 1;

    private boolean isLastPage = false;

    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Loads more only when the last row is visible, with the footer counted in totalItemCount;
        // for example, 12 + 8 = 20.
        if (firstVisibleItem + visibleItemCount == totalItemCount && view == searchResultListView && !isAddRunning
                && !isLastPage) {
            isAddRunning = true;
            if (q != null) {
                // Keyword searches reuse search, and pageNo is raised before the call.
                search(++pageNo);
                return;
            }
            // The other sources call Api on a plain thread and hand the rows to refreshList.
            new Thread() {
                @Override
                public void run() {
                    ApiResult<SearchResult> ar;
                    if (from == 1) {
                        ar = Api.getRcSearch(url, 10, ++pageNo);
                    } else {
                        ar = Api.getSearch(word, 10, ++pageNo, type);
                    }

                    if (ar.isSuccess()) {
                        SearchResult sr = ar.data;
                        refreshList(sr);
                    } else {
                        // Removing the footer changes a view, so it is posted to the UI thread.
                        // isAddRunning stays true after a failure, which stops further loads.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (searchResultListView != null
                                        && searchResultListView.getFooterViewsCount() > 0) {
                                    searchResultListView.removeFooterView(footerView);
                                }
                            }
                        });
                    }
                }
            }.start();
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (q != null) {
            // position indexes resultList directly, because the footer is last and not clickable.
            Map<String, Object> map = resultList.get(position);
            Intent intent = new Intent(this, com.norteren.jikenews.ui.ContentActivity.class);
            intent.putExtra("docId", (String) map.get("docId"));
            intent.putExtra("images", (com.norteren.mobile.common.news.Image[]) map.get("images"));
            intent.putExtra("site", (String) map.get("site"));
            // Keyword results open the jikenews ContentActivity with the fields stored in the row
            // map, and channelId is passed as 0.
            intent.putExtra("channelId", 0);
            startActivity(intent);
            return;
        }
        turnToContent(resultList, position);
    }

    /**
     * @param url
     */

    public void turnToContent(final String url) {

        // The content is stored in the static ContentActivity.nc before the activity starts,
        // because the intent carries no data.
        new JikeAsyncTask<ApiResult<NewsContent>>(this) {

            @Override
            protected ApiResult<NewsContent> doInBackground() {

                return Api.getNewsContent(url);
            }

            @Override
            protected void onPostExec(ApiResult<NewsContent> result) {

                if (result != null && result.isSuccess()) {
                    ContentActivity.nc = result.data;

                    Intent intent = new Intent(SearchResultActivity.this, ContentActivity.class);
                    SearchResultActivity.this.startActivity(intent);
                } else {
                    // Shows the server's message when there is one, and otherwise the
                    // network-failure toast.
                    if (result != null && result.info != null)
                        Toast.makeText(SearchResultActivity.this, result.info, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(SearchResultActivity.this, "检查网络异常", Toast.LENGTH_SHORT).show();
                }
            }

        }.execute();
    }

    /**
     * @param list
     * @param index
     */

    public void turnToContent(final List<Map<String, Object>> list, final int index) {

        // The url comes from resultList at index. A row without one is ignored and nothing opens.
        final String url = (String) resultList.get(index).get("hidden_url");
        if (url != null && !"".equals(url)) {

            new JikeAsyncTask<ApiResult<NewsContent>>(this) {

                @Override
                protected ApiResult<NewsContent> doInBackground() {

                    return Api.getNewsContent(url);

                }

                @Override
                protected void onPostExec(ApiResult<NewsContent> result) {

                    if (result != null && result.isSuccess()) {
                        // ContentActivity reads these statics: the content, the row list and
                        // index, and a table of fetched content that is reset here to hold only
                        // this item, keyed by its index.
                        ContentActivity.nc = result.data;
                        ContentActivity.list = list;
                        ContentActivity.index = index;

                        ContentActivity.newsTable.clear();
                        ContentActivity.newsTable.put(index, result.data);
                        // Callback through which ContentActivity asks for more rows. It uses the
                        // same guards and page source as onScroll and shares pageNo, isAddRunning
                        // and isLastPage with it, so a load started by either blocks the other
                        // until handleMessage clears the flag. onItemClick reaches this method
                        // only when q is null, so this callback never calls search.
                        ContentActivity.page = new ContentActivity.Page() {

                            public void nextPage() {
                                if (!isAddRunning && !isLastPage) {
                                    isAddRunning = true;
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            ApiResult<SearchResult> ar;
                                            if (from == 1) {
                                                ar = Api.getRcSearch(SearchResultActivity.url, 10, ++pageNo);
                                            } else {
                                                ar = Api.getSearch(word, 10, ++pageNo, type);
                                            }

                                            if (ar.isSuccess()) {
                                                SearchResult sr = ar.data;
                                                refreshList(sr);
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        if (searchResultListView != null
                                                                && searchResultListView.getFooterViewsCount() > 0) {
                                                            searchResultListView.removeFooterView(footerView);
                                                        }
                                                    }
                                                });
                                            }

                                        }
                                    }.start();
                                }
                            }
                        };

                        Intent intent = new Intent(SearchResultActivity.this, ContentActivity.class);
                        SearchResultActivity.this.startActivity(intent);
                    } else {
                        if (result != null && result.info != null)
                            Toast.makeText(SearchResultActivity.this, result.info, Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(SearchResultActivity.this, "检查网络异常", Toast.LENGTH_SHORT).show();
                    }
                }

            }.execute();
        }
    }
}
