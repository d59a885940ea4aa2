/*
 * Offers four spinners over map areas read from the map.xml asset and stores the chosen positions.
 * The constructor fills a static map of areas keyed by name, one per province element. Binding
 * lists the map's values in insertion order and restores each spinner from its saved position,
 * with defaults 0 to 3. On the positive button the four positions must all differ before they are
 * saved and HotMapActivity's reset flag is set.
 */
package com.norteren.jikenews.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.norteren.android.renrenso.R;
import com.norteren.jikenews.ui.item.HotMapActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HotMapDialogPreference extends DialogPreference{
	/**
	 * Shared by all instances and filled again by every constructor. A put on an existing name
	 * keeps that name's original place in a LinkedHashMap, so previously saved positions keep
	 * pointing at the same areas.
	 */
	private static HashMap<String, HotMapActivity.Area> areas = new LinkedHashMap<String, HotMapActivity.Area>(35);

	private Spinner spinner_0 = null;
	private Spinner spinner_1 = null;
	private Spinner spinner_2 = null;
	private Spinner spinner_3 = null;

	private Context context = null;
	private SharedPreferences sp = null;

	public HotMapDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initArea();
		setDialogLayoutResource(R.layout.hotmap_setting);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		sp = this.getSharedPreferences();
		spinner_0 = (Spinner) view.findViewById(R.id.spinner_0);
		spinner_1 = (Spinner) view.findViewById(R.id.spinner_1);
		spinner_2 = (Spinner) view.findViewById(R.id.spinner_2);
		spinner_3 = (Spinner) view.findViewById(R.id.spinner_3);

		// The values array follows the file's element order, so each stored position is an index
		// into that order.
		ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(context, android.R.layout.simple_spinner_item, areas.values().toArray());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinner_0.setAdapter(adapter);
		spinner_1.setAdapter(adapter);
		spinner_2.setAdapter(adapter);
		spinner_3.setAdapter(adapter);
		
		spinner_0.setSelection(sp.getInt("custom_0", 0));
		spinner_1.setSelection(sp.getInt("custom_1", 1));
		spinner_2.setSelection(sp.getInt("custom_2", 2));
		spinner_3.setSelection(sp.getInt("custom_3", 3));

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		if(which==DialogInterface.BUTTON_POSITIVE){
			int c_0 = spinner_0.getSelectedItemPosition();
			int c_1 = spinner_1.getSelectedItemPosition();
			int c_2 = spinner_2.getSelectedItemPosition();
			int c_3 = spinner_3.getSelectedItemPosition();

			// Duplicate positions collapse; for example, 0,1,1,3 gives a set of three, and nothing
			// is saved.
			Set<Integer> set = new HashSet<Integer>();
			set.add(c_0);
			set.add(c_1);
			set.add(c_2);
			set.add(c_3);

			if(set.size()==4){
				SharedPreferences.Editor e = sp.edit();
				e.putInt("custom_0", c_0);
				e.putInt("custom_1", c_1);
				e.putInt("custom_2", c_2);
				e.putInt("custom_3", c_3);
				e.commit();
				HotMapActivity.reset = true;//重置
			}else{
				Toast.makeText(context, "设置失败，省份不能重复!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	
	/**
	 * Walks the pull parser's events to the end of the document. Each province start tag becomes
	 * an area built from its name, lng, lat and zoom attributes, with the last three parsed as
	 * ints; other tags are ignored. An XML or I/O error is printed and parsing stops, keeping the
	 * areas added before it.
	 */
	private void initArea(){
		try (InputStream in = context.getAssets().open("map.xml")) {   //拿到xml文件
			XmlPullParser parser;
			parser = Xml.newPullParser();               //由android.util.Xml创建一个XmlPullParser实例
			parser.setInput(in, "utf-8");               //设置输入流 并指明编码方式

			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch (eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if("province".equals(tagName)){
						String name = parser.getAttributeValue(null,"name");
						int lng = Integer.parseInt(parser.getAttributeValue(null,"lng"));
						int lat = Integer.parseInt(parser.getAttributeValue(null,"lat"));
						int zoom = Integer.parseInt(parser.getAttributeValue(null,"zoom"));
						areas.put(name, new HotMapActivity.Area(name, lng, lat, zoom));
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
