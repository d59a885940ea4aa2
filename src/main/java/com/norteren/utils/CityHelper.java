/*
 * Loads a province and city tree of Region objects and caches it, and finds provinces and cities
 * by name substring. getRegions(Context) first tries cities.list in the app data directory, which
 * holds a save time followed by a serialized Region array. If that fails, it parses region.dat
 * from assets as JSON and keeps the result in the static regions field. update fetches from Api on
 * a new thread and rewrites the file, but only while needUpdate is true; a file younger than seven
 * days or a successful write clears it, and since it starts true, calling update before getRegions
 * always fetches.
 */
package com.norteren.utils;

import android.content.Context;

import com.norteren.android.renrenso.api.Api;
import com.norteren.jikenews.JikeConstant;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.jikenews.model.Region;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityHelper implements JikeConstant {
	/**
	 * 数据更新周期,7天
	 */
	private static final long UPDATE_TIME = 1000L * 60 * 60 * 24 * 7;

	/**
	 * 数据保存路径
	 */
	
	private static final String CITY_PATH = "cities.list";
	/**
	 * Process-wide cache: once non-null, getRegions(Context) returns it without reading storage,
	 * and update replaces it from its own thread.
	 */
	private static Region[] regions;

	/**
	 * 是否需要更新数据
	 */
	private static boolean needUpdate = true;

	public static Region[] getRegions(Context context) {
		if (regions == null) {
			FileHelper helper = new FileHelper(context,
					CITY_PATH, FileHelper.DATA_DIR);
			File file = helper.getFile();
			try (FileInputStream fis = new FileInputStream(file)) {
				ObjectInputStream ois = new ObjectInputStream(fis);
				// The file starts with the save time as a long, then the array, in the same order
				// that update writes them.
				long ptime = ois.readLong();
				regions = (Region[]) ois.readObject();
				// For example, a file saved 3 days ago is about 259,200,000 ms old, below
				// 604,800,000, so no refresh is needed; at 8 days needUpdate stays true.
				if (System.currentTimeMillis() - ptime < UPDATE_TIME) {
					needUpdate = false;
				}
			} catch (Exception e) {

			}
			// Reached when cities.list is missing or unreadable: the asset is read byte by byte,
			// decoded as UTF-8, and its "area" array is parsed. If this also fails, regions stays
			// null and the next call tries again.
			if(regions==null)
			{
				try (InputStream in =context.getAssets().open("region.dat")) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
				     int ch;
				      while((ch=in.read())!=-1)
				      {
				    	  baos.write(ch);
				      }
				      byte[] result=baos.toByteArray();
				      String data=new String(result,"UTF-8");
				     JSONObject jo=new JSONObject(data);
					regions=getRegions(jo.getJSONArray("area"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return regions;
	}

	public static void update(final Context context) {
		if (needUpdate) {
			new Thread() {
				public void run() {
					ApiResult<Region[]> res = Api.getRegion();
					// On failure nothing changes and needUpdate stays true, so a later update call
					// tries again.
					if (res.isSuccess()) {
						// The cache is replaced before the write, so lookups see the new data even
						// if saving fails.
						regions = res.data;

						FileHelper helper = new FileHelper(context,
								CITY_PATH, FileHelper.DATA_DIR);
						File file = helper.getFile();
						FileOutputStream fos;
						try {
							fos = new FileOutputStream(file);
							ObjectOutputStream oos = new ObjectOutputStream(fos);
							oos.writeLong(System.currentTimeMillis());
							oos.writeObject(regions);
							oos.close();
							// Cleared only after the file was written without an exception.
							needUpdate = false;
						} catch (Exception e) {

						}
					}

				}
			}.start();
		}
	}

	/**
	 * Recursively turns each JSON object into a Region in array order. Missing keys become empty
	 * strings, 0 or 0.0 through the opt getters, and a missing children array becomes an empty
	 * array.
	 */
	public static Region[] getRegions(JSONArray jsonArray){
		Region[] regions;
		int size=jsonArray.length();
		regions = new Region[size];
		for(int i=0;i<size;i++){
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			regions[i] = new Region();
			regions[i].setLevel(jsonObject.optInt("level"));
			String code = jsonObject.optString("code");
			regions[i].setCode(code);
			regions[i].setPCode(jsonObject.optString("pcode"));
			regions[i].setWeaCode(jsonObject.optString("wea_code"));
			regions[i].setName(jsonObject.optString("name"));
			regions[i].setAlilas(jsonObject.optString("alilas"));
			regions[i].setLat(jsonObject.optDouble("b", 0));
			regions[i].setLng(jsonObject.optDouble("l", 0));
			JSONArray jArray = jsonObject.optJSONArray("children");
			Region[] children = jArray == null ? new Region[0] : getRegions(jArray);
			// For these four codes, a copy of the region is placed first among its own children,
			// one level deeper and with the region's code as pcode. For example, code 110000 with
			// 16 children ends up with 17, the copy at index 0.
			if(code.equals("110000")||code.equals("120000")||code.equals("310000")||code.equals("500000")){
				Region region =new Region();
				region.setAlilas(regions[i].getAlilas());
				region.setChildren(new Region[0]);
				region.setCode(code);
				region.setLat(regions[i].getLat());
				region.setLevel(regions[i].getLevel()+1);
				region.setLng(regions[i].getLng());
				region.setName(regions[i].getName());
				region.setPCode(regions[i].getCode());
				region.setWeaCode(regions[i].getWeaCode());
				Region[] _children =new Region[children.length+1];
				_children[0]=region;
				for (int j=0;j<children.length;j++){
					_children[j+1] = children[j];
				}
				regions[i].setChildren(_children);
			}else {
				regions[i].setChildren(children);
			}

		}
		return regions;
	}
	/**
	 * Returns the first top-level region whose name or alias contains name; an empty name matches
	 * the first region, and no match or no data gives null.
	 */
	public static Region getProvinceByName(String name, Context context) {
		Region[] regions = getRegions(context);
		if (regions != null) {
			Region region = null;
			for (int i = 0; i < regions.length; i++) {
				if (regions[i].getName().indexOf(name) > -1
						|| regions[i].getAlilas().indexOf(name) > -1) {
					region = regions[i];
					break;
				}
			}
			return region;
		}
		return null;
	}

	/**
	 * Searches only second-level children, in order, with the same contains test; for the four
	 * codes copied in getRegions(JSONArray), the self copy is found before the real children.
	 */
	public static Region getCityByName(String name, Context context) {
		Region[] regions = getRegions(context);
		if (regions != null) {
			Region[] children = null;
			for (int i = 0; i < regions.length; i++) {

				children = regions[i].getChildren();
				if (children != null) {
					for (int j = 0; j < children.length; j++) {
						if (children[j].getName().indexOf(name) > -1
								|| children[j].getAlilas().indexOf(name) > -1) {
							return children[j];
						}
					}
				}
			}
		}
		return null;
	}
}
