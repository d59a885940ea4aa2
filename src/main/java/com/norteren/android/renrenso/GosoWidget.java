/*
 * Home-screen widget receiver that rotates focus news items, driven by a repeating 5-second alarm
 * that broadcasts ACTION_APPWIDGET_UPDATE back to this class. All state sits in static fields
 * (alarm PendingIntent, cached list, rotation index, elapsed time), so every receiver instance
 * shares it and it is lost when the process dies. On each tick the receiver either refetches the
 * list through FocusAsyncTast or advances the index and pushes the next item to all widget
 * instances via RemoteViews. Taps broadcast ACTION_TO_CONTENT to open the shown article, or
 * ACTION_REFRESH_FOCUSELIST from the empty-state prompt.
 */
package com.norteren.android.renrenso;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RemoteViews;

import com.norteren.jikenews.JikeConstant;
import com.norteren.jikenews.asynctask.impl.FocusAsyncTast;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.jikenews.ui.ContentActivity;
import com.norteren.jikenews.ui.manager.MemCacheMgr;
import com.norteren.mobile.common.news.Image;
import com.norteren.mobile.common.news.News;
import com.norteren.mobile.common.news.NewsPageResult;

import java.util.Calendar;

/**
 * 焦点新闻桌面小部件
 */
public class GosoWidget extends BroadcastReceiver implements JikeConstant {
    /**
     * 新闻列表刷新间隔(5 分)
     */
    public static final int REFRESH_LIST_TIME_TICK  = 300000;

    /**
     * 新闻轮转间隔(5 秒)
     */
    public static final int TIME_TICK               = 5000;

    /**
     * Custom actions that arrive as broadcasts from the click PendingIntents built in show() and
     * fail().
     */
    public static final String ACTION_REFRESH_FOCUSELIST = "com.norteren.jikenews.appwidget.action.REFRESH_FOCUSELIST";

    public static final String ACTION_TO_CONTENT         = "com.norteren.jikenews.appwidget.action.TO_CONTENT";

    /**
     * Milliseconds since the last list fetch. It starts at the refresh threshold, and onUpdate
     * resets it to 0 on each fetch.
     */
    private static long time = REFRESH_LIST_TIME_TICK;

    private static PendingIntent pendingIntent;

    /**
     * Last fetched list, replaced only by a successful non-null fetch; it stays null until the
     * first fetch completes.
     */
    private static NewsPageResult focusList;

    /**
     * Position of the item currently shown. onUpdate increments it before reading, so from the
     * initial 0 the first item drawn is results[1] when the list has more than one entry.
     */
    private static int index = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
            onEnabled(context);
        } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
            onDisabled(context);
        } else {
            // Static state is gone after a process restart, so any other broadcast re-creates the
            // alarm before it is handled.
            if (pendingIntent == null) {
                onEnabled(context);
            }
            // Until GosoActivity records agreement, no fetching or rotation happens and the widget
            // only shows the prompt. Tapping the prompt opens the splash screen in a new task,
            // which is required when starting an activity from a receiver context.
            boolean fristUse = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(GosoActivity.First_Use_Key, true);
            if (!fristUse) {
                if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
                    onUpdate(context);
                } else if (ACTION_TO_CONTENT.equals(action)) {
                    onToContent(context);
                } else if (ACTION_REFRESH_FOCUSELIST.equals(action)) {
                    onRefresh(context);
                }
            } else {
                fail(context);
                if (ACTION_REFRESH_FOCUSELIST.equals(action)) {
                    Intent i = new Intent(context, GosoActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }
        }
    }

    /**
     * 注册定时轮转的闹钟
     */
    private void onEnabled(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // Calendar is lenient, so a second past 59 rolls over: 58 + 5 becomes second 3 of the next
        // minute. The first alarm fires about 5 s from now.
        c.set(Calendar.SECOND, c.get(Calendar.SECOND) + (TIME_TICK / 1000));
        Intent intent = new Intent(context, GosoWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Request code 0 with no flags returns the existing matching PendingIntent if one exists,
        // and setRepeating with an equal PendingIntent replaces the earlier alarm instead of
        // adding a second one.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        // RTC alarms do not wake the device; ticks are only delivered while it is awake.
        am.setRepeating(AlarmManager.RTC, c.getTimeInMillis(), TIME_TICK, pendingIntent);
    }

    private void onUpdate(Context context) {
        // Trace: after a fetch, time is 0 and each tick adds 5000. The tick that sees 300000 still
        // rotates, because the check is strictly greater, and raises time to 305000; the next tick
        // refetches. That gives a fetch every 62 ticks, about 310 s. While focusList is still
        // null, every tick refetches.
        if (time > REFRESH_LIST_TIME_TICK || focusList == null) {
            time = 0;
            refreshFocueList(context);
        } else {
            time += TIME_TICK;
            // Reads the static once, so the null check and the loop use the same object even if
            // focusList is replaced meanwhile. The lock is on this list object, which onToContent
            // also locks.
            NewsPageResult _focusList = focusList;// 可能为空
            if (_focusList != null) {
                synchronized (_focusList) {
                    News[] results = _focusList.result;
                    if (results != null && results.length > 0) {
                        int size = results.length;
                        index++;
                        // Wraps to the start; for size 3, index goes 2 -> 3 -> 0.
                        index = (index >= size) ? 0 : index;
                        News result = results[index];
                        show(context, result);
                    }
                }
            }
        }
    }

    /**
     * 取消定时轮转的闹钟
     */
    private void onDisabled(Context context) {
        // Skips the cancel when this process holds no PendingIntent.
        if (pendingIntent != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
            pendingIntent = null;
        }
    }

    private void onToContent(Context context) {
        NewsPageResult _FocusList = focusList;
        // Snapshot of the index; the bounds check below keeps a list that shrank after the index
        // advanced from being read out of range.
        int _index = index;
        if (_FocusList != null) {
            synchronized (_FocusList) {
                News[] results = _FocusList.result;
                if (results != null && _index >= 0 && _index < results.length) {
                    String docId = results[index].docId;
                    String site = results[index].site;
                    Image[] images = results[index].images;
                    Intent i = new Intent(context, ContentActivity.class);
                    i.putExtra("widget", true);
                    i.putExtra("docId", docId);
                    i.putExtra("images", images);
                    i.putExtra("site", "来源:" + site);
                    i.putExtra("channelId", 0);
                    // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP
                    // clears activities above an existing ContentActivity in that task.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                }
            }
        }
    }

    /**
     * 显示加载进度并重新获取新闻列表
     */
    private void onRefresh(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_view);
        // Hides the text and shows the progress panel until a later tick draws an item or fail()
        // redraws the prompt.
        views.setViewVisibility(R.id.news_content, View.GONE);
        views.setViewVisibility(R.id.widget_progressBar_pannel, View.VISIBLE);
        ComponentName widget = new ComponentName(context, GosoWidget.class);
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        awm.updateAppWidget(widget, views);
        refreshFocueList(context);
    }

    /**
     * 获取焦点新闻列表
     */
    private void refreshFocueList(Context context) {
        MemCacheMgr cache = MemCacheMgr.getInstance();
        // Stores the application context rather than the receiver's, so the cached reference is
        // not tied to this one broadcast.
        cache.setAttribute("context", context.getApplicationContext());
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String num = tm.getLine1Number();
        String deviceId = tm.getDeviceId();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        // Only non-empty values are written, so a previously stored number or device id is kept
        // when the telephony call returns null or empty.
        if (!TextUtils.isEmpty(num)) {
            cache.setAttribute("number", num);
            editor.putString("number", num);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            cache.setAttribute("deviceid", deviceId);
            editor.putString("deviceid", deviceId);
        }
        editor.commit();
        new FocusAsyncTast(context, 0, 1) {
            @Override
            protected void onPostExec(ApiResult<NewsPageResult> result) {
                // A successful but null result leaves the old list in place. The new list is not
                // drawn here; the next onUpdate tick draws it.
                if (result.isSuccess()) {
                    NewsPageResult _FocusList = result.getResult();
                    if (_FocusList != null) {
                        GosoWidget.focusList = _FocusList;
                    }
                } else {
                    // fail() draws the prompt only when no non-empty list is cached, so a failed
                    // refetch leaves the old items rotating.
                    GosoWidget.this.fail(this.context);
                }
            }
        }.execute();
    }

    /**
     * 在小部件上显示一条新闻
     */
    private void show(Context context, News result) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_view);
        views.setViewVisibility(R.id.widget_progressBar_pannel, View.GONE);
        views.setViewVisibility(R.id.news_content, View.VISIBLE);
        views.setTextViewText(R.id.news_title, result.title);
        views.setTextViewText(R.id.news_content, result.summary);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.foot_in_anim);
        View.inflate(context, R.layout.widget_view, null).findViewById(R.id.news_title).startAnimation(animation);
        View.inflate(context, R.layout.widget_view, null).findViewById(R.id.news_title).setVisibility(View.GONE);

        Intent iopen = new Intent(ACTION_TO_CONTENT);
        PendingIntent popen = PendingIntent.getBroadcast(context, 0, iopen, 0);
        views.setOnClickPendingIntent(R.id.widget_content, popen);

        ComponentName widget = new ComponentName(context, GosoWidget.class);
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        // Updating by ComponentName pushes the same views to every instance of this widget.
        awm.updateAppWidget(widget, views);
    }

    /**
     * 没有可显示的新闻时，提示点击刷新
     */
    private void fail(Context context) {
        NewsPageResult _FocusList = focusList;
        // Keeps showing cached news instead of the prompt whenever a list with items exists.
        if (_FocusList != null && _FocusList.result != null && _FocusList.result.length > 0) {
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_view);
        views.setViewVisibility(R.id.news_content, View.VISIBLE);
        views.setViewVisibility(R.id.widget_progressBar_pannel, View.GONE);
        views.setTextViewText(R.id.news_content, "       点击获取最新新闻");
        views.setTextViewText(R.id.news_title, "");

        // Tapping the prompt broadcasts a refresh. onReceive sends it to onRefresh, or opens
        // GosoActivity if agreement has not been recorded yet.
        Intent iopen = new Intent(ACTION_REFRESH_FOCUSELIST);
        PendingIntent popen = PendingIntent.getBroadcast(context, 0, iopen, 0);
        views.setOnClickPendingIntent(R.id.widget_content, popen);

        ComponentName widget = new ComponentName(context, GosoWidget.class);
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        awm.updateAppWidget(widget, views);

    }

}
