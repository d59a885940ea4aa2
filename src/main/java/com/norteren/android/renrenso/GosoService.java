/*
 * Runs in the background to drive a repeating five-second tick broadcast to GosoWidget. onCreate
 * registers a receiver for the start and end actions, stores the phone number and device ID in
 * Jike, and loads Jike's data; onStart rebroadcasts its "action" extra, which can be a start or
 * end action caught by that receiver. The end action cancels the alarm and stops the service, and
 * onDestroy unregisters the receiver and clears the static instance.
 */
package com.norteren.android.renrenso;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.norteren.android.renrenso.net.HttpNetClient;
import com.norteren.jikenews.Jike;
import com.norteren.jikenews.JikeConstant;

import java.util.Calendar;

/**
 * 
 * GosoService 服务
 * 
 */
public class GosoService extends Service implements JikeConstant{
	
	public static final String TIME_TICK_START="GOSO_TIME_TICK_START";
	public static final String TIME_TICK_END="GOSO_TIME_TICK_END";
	public static final String TIME_TICK="GOSO_TIME_TICK";
	public static final int MAX_TIME_UPDATE=600000;
	public static final int MAX_TIME_TICK=5000;
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(TIME_TICK_START)){
				//开始tick
				AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);
				Calendar c=Calendar.getInstance();
				c.setTimeInMillis(System.currentTimeMillis());
				// Calendar is lenient by default, so second 58 plus 5 rolls over to second 3 of
				// the next minute; the first tick lands about five seconds from now, then repeats
				// every MAX_TIME_TICK (5000 ms).
				c.set(Calendar.SECOND, c.get(Calendar.SECOND)+5);
				Intent ii = new Intent(GosoService.this, GosoWidget.class);
				ii.setAction(TIME_TICK);
				// Each start builds an equal PendingIntent, so a repeated start replaces the
				// existing alarm instead of adding another.
				pii = PendingIntent.getBroadcast(GosoService.this, 0, ii, 0);
				am.setRepeating(AlarmManager.RTC,
						c.getTimeInMillis(), MAX_TIME_TICK, pii);
			}else if(action.equals(TIME_TICK_END)){
				// pii is still null if the end action arrives before any start, leaving only the
				// stop.
				if(pii != null){
					AlarmManager am=((AlarmManager)getSystemService(ALARM_SERVICE));
					am.cancel(pii);
				}
				stopSelf();
			}
			
		}
	};
	
	private PendingIntent pii;

	public void onCreate() {
		super.onCreate();
		HttpNetClient.setContext(this.getApplicationContext());
		ins=this;
		IntentFilter filter = new IntentFilter();
		//开始tick 结束tick广播到达service
		filter.addAction(TIME_TICK_START);
		filter.addAction(TIME_TICK_END);
		registerReceiver(receiver, filter);
		
		// 获取手机基本信息
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Either call can throw, for example trim on a null device ID, and the catch lets
		// Jike.read still run.
		try {
			Jike.mobile_num=tm.getLine1Number();
			Jike.uidi = tm.getDeviceId().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Jike.read(this);
		Jike.readFavorites(this);
	}

	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while the service is alive.
	 */
	public static GosoService ins;
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A service restarted by the system gets no intent and has nothing to announce.
		if (intent == null) {
			return;
		}
		String action=intent.getStringExtra("action");
		final Intent readyIntent=new Intent(action);
		
		sendBroadcast(readyIntent);
	}

	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	
	public void onDestroy() {
		super.onDestroy();
		if(receiver != null)
			unregisterReceiver(receiver);
		ins=null;
	}

}
