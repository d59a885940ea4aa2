/*
 * Maps a file name to a File under one of three roots: a JikeNews folder on external storage, a
 * JikeNews folder in the app files directory, or the asset URL prefix. It creates the folder as
 * needed, then reads, overwrites or appends whole byte arrays. The constructor fixes path,
 * filePath and file; addSubDir extends all three, so a subfolder takes effect only for reads and
 * writes after it. The static helpers act only on the external-storage folder.
 */
package com.norteren.utils;

import android.content.Context;
import android.os.Environment;

import com.norteren.jikenews.JikeConstant;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper implements JikeConstant {
	/**
	 * Values for the constructor's type argument; with any other value path stays null and new
	 * File(path) in the constructor throws NullPointerException.
	 */
	public static final int ASSETS_DIR = 0;
	public static final int SD_DIR = 1;
	public static final int DATA_DIR = 2;
	
	// 设置读文件时的缓存大小
	private final static int BUFFER = 8196;
	
	private static final String JikeNewsDIR = "JikeNews";
	
	private static final String ASSETS = "file:///android_asset/";

	/**
	 * Evaluated once, when the class loads.
	 */
	private static final String SDcard = Environment
			.getExternalStorageDirectory().getPath();
	/**
	 * Static, yet reassigned from the passed context by every constructor call.
	 */
	private static String DATA;
	
	// 待操作的文件
	private File file;
	
	// 文件路径
	private String filePath;
	
	// 文件名
	private String fileName;
	
	// 待操作文件所在的目录
	private String path;
	
	private Context context;

	public FileHelper(Context context, String fileName) {
		this(context, fileName, SD_DIR);
	}

	/**
	 * 构造器
	 * 
	 * @param fileName
	 *            文件名,包括后缀名(.apk,.png等)
	 * @param type
	 *            文件类型,一般为SD_DIR、ASSETS_DIR、DATA_DIR
	 */
	public FileHelper(Context context, String fileName, int type) {
		this.context = context;
		DATA = context.getFilesDir().getPath();
		this.fileName = fileName;
		switch (type) {
		case ASSETS_DIR:
			path = ASSETS;
			break;
		case SD_DIR:
			path = SDcard + '/' + JikeNewsDIR + '/';
			break;
		case DATA_DIR:
			path = DATA + '/' + JikeNewsDIR + '/';
			break;
		}
		// The root folder is created here, before any read or write.
		File gosoDir = new File(path);
		if (!gosoDir.exists()) {
			gosoDir.mkdirs();
		}
		filePath = path + fileName;
		file = new File(filePath);
	}

	/**
	 * 添加新的目录,与构造器中的path拼接起来使用
	 * 
	 * @param subDir
	 *            如/jike/
	 */
	public void addSubDir(String subDir) {
		// For example, with path ending in JikeNews/ and subDir "jike", the file becomes
		// JikeNews/jike/ plus fileName, and each further call nests one level deeper.
		path += subDir + '/';
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		filePath = path + fileName;
		file = new File(filePath);
	}

	/**
	 * 从文件中读取内容,返回byte[]
	 * 
	 * @return
	 * @throws IOException
	 */
	public byte[] read() throws IOException {
		// Fails with an IOException naming the path when the file is absent.
		if (!file.exists()) {
			throw new IOException(filePath + " is not exists!");
		}
		FileInputStream fis = new FileInputStream(file);
		BufferedInputStream bis = new BufferedInputStream(fis, BUFFER);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int ch;
		// Reads one byte per call, with the BufferedInputStream filling from the file in 8196-byte
		// blocks; the whole content is held in memory.
		while ((ch = bis.read()) != -1) {
			baos.write(ch);
		}
		byte[] retBytes = baos.toByteArray();
		baos.flush();
		baos.close();
		fis.close();
		return retBytes;
	}

	/**
	 * 将bytes内容写入文件
	 * 
	 * @param bytes
	 * @throws IOException
	 */
	public void write(byte[] bytes) throws IOException {
		// file is set by the constructor, so this branch runs only if it is null; otherwise
		// FileOutputStream creates or truncates the file itself.
		if (file == null) {
			file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}
		}
		FileOutputStream fos = new FileOutputStream(file);
		BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER);
		bos.write(bytes, 0, bytes.length);
		bos.flush();
		fos.flush();
		bos.close();
		fos.close();
	}

	/**
	 * 在文件后面追加
	 * 
	 * @param bytes
	 * @throws IOException
	 */
	public void append(byte[] bytes) throws IOException {
		if (file == null) {
			file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}
		}
		// The true flag opens in append mode, so bytes go after any existing content, and a
		// missing file is created.
		FileOutputStream fos = new FileOutputStream(file, true);
		BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER);
		bos.write(bytes, 0, bytes.length);
		bos.flush();
		fos.flush();
		bos.close();
		fos.close();
	}

	public File getFile() {
		return file;
	}

	/**
	 * Deletes the cached files in the SD card folder; its subfolders (favourites) stay.
	 */
	public static void clearCache() {
		// Only plain files directly in the folder are deleted; a failed delete is ignored, and
		// listFiles returns null for a missing folder, which the check skips.
		File[] files = new File(SDcard + '/' + JikeNewsDIR).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Looks only in the external-storage JikeNews folder, whatever root a FileHelper used; a
	 * missing file leaves nothing to do.
	 */
	public static void deleteFile(String fileName) {
		File file = new File(SDcard + '/' + JikeNewsDIR + '/' + fileName);
		if (file.exists()) {
			file.delete();
		}
	}
}
