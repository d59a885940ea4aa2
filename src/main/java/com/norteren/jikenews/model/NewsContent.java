/*
 * Holds one saved article and stores it as a file in the Jike.FAV_DIR subdirectory, named by the
 * URL-encoded url, so read, write and delete must see the same url. The file uses a fixed binary
 * layout: eight writeUTF strings in field order from title to intro, then an int count and that
 * many image URLs. Any change to that order or set must be made in both read and write, or older
 * files land in the wrong fields.
 */
package com.norteren.jikenews.model;

import android.content.Context;

import com.norteren.jikenews.Jike;
import com.norteren.utils.FileHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

public class NewsContent {

    public String url = ""; // 收藏URL
    public String title = "";// 新闻标题
    public String content = "";// 新闻内容
    public String comments_url = "";
    public String pub_comment_url = "";
    public String[] imgUrl = new String[]{}; // 主题图片
    public String pic_type = "";
    public String small_pic = "";
    public String from_url = "";
    public String intro = "";

    /**
     * docId, publishTime and site are not part of the saved record, so read leaves them as they
     * are.
     */
    public String docId = "";
    public String publishTime = "";
    public String site = "";

    public NewsContent() {
    }

    public NewsContent(String url) {
        this.url = url;
    }

    public boolean read(Context c) throws RuntimeException {
        FileHelper fileHelper = new FileHelper(c, URLEncoder.encode(url));
        fileHelper.addSubDir(Jike.FAV_DIR);
        File f = fileHelper.getFile();

        FileInputStream fis = null;
        DataInputStream dis = null;
        try {
            fis = new FileInputStream(f);
            dis = new DataInputStream(fis);
            title = dis.readUTF();
            content = dis.readUTF();
            comments_url = dis.readUTF();
            pub_comment_url = dis.readUTF();
            pic_type = dis.readUTF();
            small_pic = dis.readUTF();
            
            from_url = dis.readUTF();
            intro = dis.readUTF();
            
            // The count written by write; a stored 0 gives an empty imgUrl array.
            int len = dis.readInt();
            imgUrl = new String[len];
            for (int i = 0; i < imgUrl.length; i++) {
                imgUrl[i] = dis.readUTF();
            }

            dis.close();
            fis.close();
            return true;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                dis.close();
            } catch (IOException e2) {
            }
        }

        return false;
    }

    /**
     * Returns false if the article could not be written; no partial file is then left behind.
     */
    public boolean write(Context c) throws RuntimeException {
        FileHelper fileHelper = new FileHelper(c, URLEncoder.encode(url));
        fileHelper.addSubDir(Jike.FAV_DIR);
        File f = fileHelper.getFile();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            DataOutputStream dos = new DataOutputStream(fos);
            // writeUTF takes at most 65535 encoded bytes per string. A longer content throws
            // UTFDataFormatException, an IOException, so the catch below deletes the file and
            // write returns false.
            dos.writeUTF(title);
            dos.writeUTF(content);
            dos.writeUTF(comments_url);
            dos.writeUTF(pub_comment_url);
            dos.writeUTF(pic_type);
            dos.writeUTF(small_pic);
            
            dos.writeUTF(from_url);
            dos.writeUTF(intro);
            
            // A null or an empty imgUrl both store count 0, which read restores as an empty array.
            if (imgUrl != null && imgUrl.length > 0) {
                dos.writeInt(imgUrl.length);
                for (int i = 0; i < imgUrl.length; i++) {
                    dos.writeUTF(imgUrl[i]);
                }
            } else {
                dos.writeInt(0);
            }

            dos.flush();
            fos.flush();
            dos.close();
            fos.close();
            return true;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                fos.close();
            } catch (IOException e2) {
            }
            f.delete();
        }
        return false;
    }

    public void delete() {
        // Builds the same FAV_DIR path with the encoded url that read and write reach through
        // FileHelper.
        FileHelper.deleteFile(Jike.FAV_DIR + "/" + URLEncoder.encode(url));
    }
}
