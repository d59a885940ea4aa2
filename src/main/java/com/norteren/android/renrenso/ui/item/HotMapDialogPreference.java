/*
 * Lets the user choose four distinct map areas and stores their list positions under custom_0 to
 * custom_3. The constructor loads areas from the map.xml asset into a static ordered map. Binding
 * shows them in four spinners that share one adapter. The positive button saves the positions and
 * then calls init on IndexMap.
 */
package com.norteren.android.renrenso.ui.item;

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

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 设置热点地图的四个自定义区域
 */
public class HotMapDialogPreference extends DialogPreference {

	/**
	 * Shared by all instances and refilled by every constructor. Keys are area names, so a reload
	 * replaces entries instead of adding them, and insertion order fixes each area's spinner
	 * position.
	 */
	private static HashMap<String, IndexMap.Area> areas = new LinkedHashMap<String, IndexMap.Area>(35);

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

		sp = getSharedPreferences();
		spinner_0 = (Spinner) view.findViewById(R.id.spinner_0);
		spinner_1 = (Spinner) view.findViewById(R.id.spinner_1);
		spinner_2 = (Spinner) view.findViewById(R.id.spinner_2);
		spinner_3 = (Spinner) view.findViewById(R.id.spinner_3);
		
		// Snapshot of the areas in file order. Saved positions index into it, so reordering
		// map.xml changes which area a stored value means.
		ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(context, android.R.layout.simple_spinner_item, areas.values().toArray());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinner_0.setAdapter(adapter);
		spinner_1.setAdapter(adapter);
		spinner_2.setAdapter(adapter);
		spinner_3.setAdapter(adapter);
		
		// Defaults 0 to 3 are distinct, so an untouched dialog passes the repeat check.
		spinner_0.setSelection(sp.getInt("custom_0", 0));
		spinner_1.setSelection(sp.getInt("custom_1", 1));
		spinner_2.setSelection(sp.getInt("custom_2", 2));
		spinner_3.setSelection(sp.getInt("custom_3", 3));
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);

		if (which == DialogInterface.BUTTON_POSITIVE) {
			int c_0 = spinner_0.getSelectedItemPosition();
			int c_1 = spinner_1.getSelectedItemPosition();
			int c_2 = spinner_2.getSelectedItemPosition();
			int c_3 = spinner_3.getSelectedItemPosition();

			// Four distinct positions give four set entries. Any repeat shrinks the set, and the
			// save is refused.
			Set<Integer> set = new HashSet<Integer>();
			set.add(c_0);
			set.add(c_1);
			set.add(c_2);
			set.add(c_3);

			if (set.size() == 4) {// 不能重复
				SharedPreferences.Editor e = sp.edit();
				e.putInt("custom_0", c_0);
				e.putInt("custom_1", c_1);
				e.putInt("custom_2", c_2);
				e.putInt("custom_3", c_3);
				// The new positions are committed before init is called.
				e.commit();
				((IndexMap) IndexMap.getInstance(context)).init();
			} else {
				Toast.makeText(context, "设置失败，省份不能重复!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	
	/**
	 * Walks the parse events and adds one Area for each province start tag, using its integer lng,
	 * lat and zoom attributes. Other tags are skipped.
	 */
	private void initArea() {
		try (InputStream in = context.getAssets().open("map.xml")) {
	        XmlPullParser parser = Xml.newPullParser();
	        parser.setInput(in, "utf-8");
	        int type = parser.getEventType();
	        while (type != XmlPullParser.END_DOCUMENT) {
	            switch (type) {
	                case XmlPullParser.START_TAG:
	                	String tagName = parser.getName();
	                	if("province".equals(tagName)){
	                		String name = parser.getAttributeValue(null, "name");
	                		// A missing or non-integer attribute throws NumberFormatException,
	                		// which the catches below do not handle.
	                		int lng = Integer.parseInt(parser.getAttributeValue(null,"lng"));
	                		int lat = Integer.parseInt(parser.getAttributeValue(null,"lat"));
	                		int zoom = Integer.parseInt(parser.getAttributeValue(null,"zoom"));
	                		areas.put(name,new IndexMap.Area(name, lng, lat, zoom));
	                	}
	                    break;
	            } 
	            type = parser.next();
	        }
		}catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

	
}
