/*
 * Keeps the app's process-wide state in static fields and saves it. read and write move the device
 * id, weibo sign-in, network-tip flag, cached file names and read news ids through the default
 * SharedPreferences, while readFavorites and writeFavorites move the favorites table through a
 * serialized file. favorites is a Hashtable, whose methods are synchronized; the HashSets are not.
 * read adds to the sets without clearing them first.
 */
package com.norteren.jikenews;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.norteren.jikenews.model.Favorite;
import com.norteren.jikenews.ui.manager.MemCacheMgr;
import com.norteren.utils.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class Jike implements JikeConstant {

	/** 设备号 */
	public static String uidi = "000000000000000";

	
	/**
	 * Holds URL-encoded image addresses that ImageAsyncTast adds after caching, locking on this
	 * set while it does; write saves the set and read restores it.
	 */
	public static Set<String> savedFileNames = new HashSet<String>();

	/** 已读新闻 */
	private static Set<String> readDocIds = new HashSet<String>();

	/** 手机厂商 */
	public static String mobileVendor = Build.MANUFACTURER;
	
	public static final String FAV_DIR = "favorite";

	public static boolean isWeibo = false;
	public static String sinaAccount = null;
	public static String sinaPassowrd = null;
	
	/**
	 * Defaults to true, both here and when read finds no saved value.
	 */
	public static boolean isNetTip=true;

	/** 用户收藏 */
	public static Hashtable<String,Favorite> favorites = new Hashtable<String,Favorite>();
	
	/** 手机号 */
	public static String mobile_num="13000000000";
	
	/**
	 * 设备号: the one Utils.preStart found, else uidi
	 */
	public static String getDeviceId() {
		// A value cached under "deviceid" wins; otherwise uidi, which read may have replaced with
		// the saved value.
		Object id = MemCacheMgr.getAttri("deviceid");
		return id == null ? uidi : (String) id;
	}

	/**
	 * The ids stay only in memory until write saves them; the set ignores a duplicate id.
	 */
	public static void addDocId(String docId) {
		readDocIds.add(docId);
	}

	public static boolean isReadDoc(String docId) {
		return readDocIds.contains(docId);
	}

	/**
	 * 读取收藏
	 * @param activity
	 */
	public static void readFavorites(Context activity) {
		FileHelper fileHelper=new FileHelper(activity, "goso_favorites");
		fileHelper.addSubDir(Jike.FAV_DIR);
		File file = fileHelper.getFile();
		
		// A missing file, as before the first save, lands in the FileNotFoundException branch and
		// leaves favorites unchanged.
		try (FileInputStream fis = new FileInputStream(file)) {
			ObjectInputStream ois = new ObjectInputStream(fis);
			// The layout is the count, then for each entry a UTF key followed by its Favorite, the
			// order writeFavorites uses; entries go into the existing table, so a key already
			// present is overwritten.
			int size=ois.readInt();
			for(int i=0;i<size;i++){
				try {
					String key = ois.readUTF();
					Favorite favorite = (Favorite) ois.readObject();
					favorites.put(key, favorite);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}				
			}
			ois.close();
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存收藏
	 * @param activity
	 */
	public static void writeFavorites(Context activity) {
		FileHelper fileHelper=new FileHelper(activity, "goso_favorites");
		fileHelper.addSubDir(Jike.FAV_DIR);
		File file=fileHelper.getFile();
		// Opening the stream truncates the file, so each save replaces the whole earlier content.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// The count goes first so readFavorites knows how many key and object pairs follow.
			int size= favorites.size();
			oos.writeInt(size);
			Set<String> keys = favorites.keySet();
			for(String key : keys){
				oos.writeUTF(key);
				oos.writeObject(favorites.get(key));
			}
			oos.flush();
			fos.flush();
			oos.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取配置信息
	 * 
	 * @param activity
	 */
	public static void read(Context activity) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(activity);
		// A missing key keeps uidi as it is, sets isWeibo to false and the account fields to null.
		uidi = sp.getString("uidi", uidi);
		isWeibo = sp.getBoolean("isWeibo", false);
		sinaAccount = sp.getString("sinaAccount", null);
		sinaPassowrd = sp.getString("sinaPassword", null);
		
		// Each set is stored as a count key plus one key per element (savedFileNames0,
		// savedFileNames1 and so on), as write lays them out; a missing element key adds null to
		// the set.
		int size = sp.getInt("savedFileNames_size", 0);
		for(int i=0;i<size;i++){
			savedFileNames.add(sp.getString("savedFileNames"+i, null));
		}
		isNetTip = sp.getBoolean("isNetTip", true);
		size = sp.getInt("readDocIds_size", 0);
		for(int i=0;i<size;i++){
			readDocIds.add(sp.getString("readDocIds"+i, null));
		}
	}

	/**
	 * 写入配置信息
	 * 
	 * @param activity
	 */
	public static void write(Context activity) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("uidi", uidi);
		editor.putBoolean("isWeibo", isWeibo);
		editor.putString("sinaAccount", sinaAccount);
		editor.putString("sinaPassword", sinaPassowrd);
		
		// Copying to arrays fixes the order and size used for the indexed keys. If an earlier
		// write stored 5 names and this one stores 3, keys 3 and 4 stay behind, but read stops at
		// the new count of 3.
		String[] fileNames = savedFileNames.toArray(new String[]{});
		int size = fileNames.length;
		editor.putInt("savedFileNames_size", size);
		for(int i=0;i<size;i++){
			editor.putString("savedFileNames"+i, fileNames[i]);
		}
		editor.putBoolean("isNetTip", isNetTip);
		String[] docIds = readDocIds.toArray(new String[]{});
		editor.putInt("readDocIds_size", docIds.length);
		for(int i=0;i<docIds.length;i++){
			editor.putString("readDocIds"+i, docIds[i]);
		}
		// commit writes the changes on the calling thread before returning.
		editor.commit();
	}

}
