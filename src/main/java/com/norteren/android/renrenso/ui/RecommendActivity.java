/*
 * Lists recommended articles fetched page by page from Api.getTjList, and lets the user expand a
 * row or open its link in WebViewActivity. onCreate wires the adapter and starts loading page 1,
 * and every later page is requested from onScroll when the last row comes into view. Both loaders
 * turn each result into a map with the same keys and append it to arrayList, which the adapter
 * reads. The flags isAddRunning and isLastPage, together with pageNo, gate these requests so a new
 * page starts only after the previous one returns and none starts after the final page.
 */
package com.norteren.android.renrenso.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.android.renrenso.R;
import com.norteren.android.renrenso.adapter.RecPicAdapter;
import com.norteren.android.renrenso.api.Api;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.android.renrenso.javabeans.TuiJianList;
import com.norteren.jikenews.ui.WebViewActivity;
import com.norteren.android.renrenso.utils.JikeAsyncTask;
import com.norteren.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {

    public static TuiJianList tuiJianList = null;

    private Button backBtn = null;

    private ListView listView = null;

    /**
     * Backing rows for picAdapter. The loaders append to it and then notify the adapter, and the
     * click binder reads hidden_url from it by position.
     */
    private List<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();

    private RecPicAdapter picAdapter = null;

    private FrameLayout titleMain = null;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.recommend);

        backBtn = (Button) findViewById(R.id.recommend_title_return_btn);
        backBtn.setOnClickListener(this);

        titleMain = (FrameLayout) findViewById(R.id.recommend_title_content);

        listView = (ListView) findViewById(R.id.recommend_listview);
        listView.setOnScrollListener(this);

        // The loaders never put the hidden key. Its target, R.id.recommend_item_bottom, is the
        // same view id that is passed to setTogglePosition below.
        picAdapter = new RecPicAdapter(this, arrayList, R.layout.recommend_list_item, new String[]{
                "recommend_icon", "recommend_title", "recommend_content", "hidden"}, new int[]{
                R.id.recommend_item_icon, R.id.recommend_item_title, R.id.recommend_item_content,
                R.id.recommend_item_bottom});

        // Called by the adapter with each bound row and its position, so it can attach that row's
        // tap handlers.
        picAdapter.setOnClickViewBinder(new RecPicAdapter.OnClickViewBinder() {

            public void setViewClick(final View view, final int position) {
                View viewItem = view.findViewById(R.id.recommend_item);
                View viewGo = view.findViewById(R.id.recommend_item_go);
                viewItem.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Tapping the expanded row again collapses it by setting -1, while tapping
                        // any other row makes that row the expanded one.
                        if (position == picAdapter.getTogglePosition()) {
                            picAdapter.setTogglePosition(-1, R.id.recommend_item_bottom);
                        } else {
                            picAdapter.setTogglePosition(position, R.id.recommend_item_bottom);
                        }
                    }
                });

                // The link is looked up when the row is bound, so each listener captures its own
                // row's url.
                final String url = (String) arrayList.get(position).get("hidden_url");

                // A missing link, an empty one or the literal text null hides the go arrow, so
                // only rows with a usable link can open the web page.
                if (url == null || url.equals("") || url.equals("null")) {
                    viewGo.setVisibility(View.GONE);
                } else {

                    viewGo.setVisibility(View.VISIBLE);
                    viewGo.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            Intent intent = new Intent(RecommendActivity.this, WebViewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", url);
                            intent.putExtras(bundle);
                            startActivity(intent);

                        }
                    });
                }
            }
        });

        listView.setAdapter(picAdapter);

        // Runs after picAdapter has been created, so the adapter branch in onChangeSkin runs here.
        onChangeSkin();

        // 初始化推荐的新闻列表
        new JikeAsyncTask<ApiResult<TuiJianList>>(this) {

            @Override
            protected ApiResult<TuiJianList> doInBackground() {
                // The first request asks for 10 items of page 1. isAddRunning starts true, so
                // onScroll cannot request page 2 before this finishes.
                return Api.getTjList(10, pageNo);
            }

            @Override
            protected void onPostExec(ApiResult<TuiJianList> result) {
                if (result != null && result.isSuccess()) {
                    Map<String, Object> map;
                    TuiJianList tuiJianList = result.data;
                    List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < tuiJianList.results.length; i++) {
                        map = new HashMap<String, Object>();
                        map.put("recommend_icon", tuiJianList.results[i].pic);
                        map.put("recommend_title", tuiJianList.results[i].title);
                        map.put("recommend_content", tuiJianList.results[i].intro);
                        map.put("hidden_url", tuiJianList.results[i].url);
                        l.add(map);
                    }
                    // The list is at its last page once pageNo reaches the server's page_count;
                    // for example, a page_count of 1 ends paging right after this first load. An
                    // empty page also ends it.
                    RecommendActivity.this.isLastPage = pageNo >= tuiJianList.page_count;
                    arrayList.addAll(l);
                    if (l == null || l.isEmpty()) {
                        isLastPage = true;
                    }
                    // Cleared only on success. After a failed first load it stays true, so
                    // onScroll never asks for more pages.
                    isAddRunning = false;
                    picAdapter.notifyDataSetChanged();
                    listView.invalidate();

                    // The tip view is shown only while the list is empty.
                    if (arrayList.size() == 0) {
                        findViewById(R.id.tip).setVisibility(View.VISIBLE);

                    } else {
                        findViewById(R.id.tip).setVisibility(View.GONE);
                    }

                    return;
                }
                // On the failure path the tip reflects the current list, and a network-failure
                // toast is shown.
                if (arrayList.size() == 0) {
                    findViewById(R.id.tip).setVisibility(View.VISIBLE);

                } else {
                    findViewById(R.id.tip).setVisibility(View.GONE);
                }
                Toast.makeText(RecommendActivity.this, "联网失败", Toast.LENGTH_SHORT).show();
            }

        }.execute();

    }

    /**
     * Night mode darkens the list and the title and whitens the title text. No branch restores the
     * day colours.
     */
    private void onChangeSkin() {
        boolean night = Utils.isNightModel(this);
        if (night) {
            listView.setBackgroundColor(Color.DKGRAY);
            titleMain.setBackgroundResource(R.drawable.index_title_bg_night);
            ((TextView) findViewById(R.id.text_name)).setTextColor(Color.WHITE);
        }
        if (picAdapter != null) {
            picAdapter.readSkin();
            picAdapter.notifyDataSetChanged();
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

    public void onClick(View v) {
        if (backBtn.equals(v)) {
            finish();
        }
    }

    /**
     * True while a page request is in flight, and also from creation until the first load returns.
     */
    public boolean isAddRunning = true;

    /**
     * The last page requested. onScroll's task pre-increments it before each request.
     */
    public int pageNo = 1;

    public boolean isLastPage = false;

    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Fires when the last row is visible (for example first 10 plus 5 visible equals 15
        // total), no request is running and more pages remain.
        if (firstVisibleItem + visibleItemCount == totalItemCount && !isAddRunning && !isLastPage) {
            isAddRunning = true;
            new JikeAsyncTask<List<Map<String, Object>>>(this) {

                @Override
                protected List<Map<String, Object>> doInBackground() {
                    Map<String, Object> map;
                    List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                    // Later pages ask for 20 items. pageNo is raised on the background thread
                    // before the call, so it advances even if the request fails.
                    ApiResult<?> ar = Api.getTjList(20, ++pageNo);
                    // On failure the empty list is returned, which onPostExec then treats as the
                    // last page.
                    if (ar.isSuccess()) {
                        TuiJianList tuiJianList = (TuiJianList) ar.data;
                        for (int i = 0; i < tuiJianList.results.length; i++) {
                            map = new HashMap<String, Object>();
                            map.put("recommend_icon", tuiJianList.results[i].pic);
                            map.put("recommend_title", tuiJianList.results[i].title);
                            map.put("recommend_content", tuiJianList.results[i].intro);
                            map.put("hidden_url", tuiJianList.results[i].url);
                            l.add(map);
                        }
                        RecommendActivity.this.isLastPage = pageNo >= tuiJianList.page_count;
                    }
                    return l;
                }

                @Override
                protected void onPostExec(List<Map<String, Object>> result) {
                    // Appends the page, then clears isAddRunning so the next scroll to the bottom
                    // can load again.
                    arrayList.addAll(result);
                    if (result == null || result.isEmpty()) {
                        isLastPage = true;
                    }
                    isAddRunning = false;
                    picAdapter.notifyDataSetChanged();
                    listView.invalidate();

                    if (arrayList.size() == 0) {
                        findViewById(R.id.tip).setVisibility(View.VISIBLE);

                    } else {
                        findViewById(R.id.tip).setVisibility(View.GONE);
                    }

                }

            }.execute();
        }
    }

}
