/*
 * Stores one favorited today-item as five strings in a per-url file, written with DataOutputStream
 * and read back in the same order. read(), write() and delete() each build the same path from the
 * encoded url in the favorite subdirectory. url and docId themselves are never saved, so the
 * caller must supply url before any call.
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

public class TodayContent {

    public String url; // 收藏URL
    public String title;// 新闻标题
    public String grade_url;
    public String content;
    public String source;
    public String score;
    public String docId;

    public TodayContent() {
    }

    public TodayContent(String url) {
        this.url = url;
    }

    /**
     * Reads five strings from favorite/<url-encoded url>, the same path NewsContent uses. A url
     * therefore holds one kind of record at a time.
     */
    public boolean read(Context c) {
        FileHelper fileHelper = new FileHelper(c, URLEncoder.encode(url));
        fileHelper.addSubDir(Jike.FAV_DIR);
        File f = fileHelper.getFile();

        FileInputStream fis = null;
        DataInputStream dis = null;
        // Stays false unless all five strings are read. Any exception, such as the file ending
        // before the fifth string, leaves it false, and fields read before the failure keep their
        // new values.
        boolean result=false;
        try {
            fis = new FileInputStream(f);
            dis = new DataInputStream(fis);
            title = dis.readUTF();
            content = dis.readUTF();
            source = dis.readUTF();
            score = dis.readUTF();
            grade_url = dis.readUTF();
            dis.close();
            fis.close();
            result=true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // fis is null when opening the file failed, so it is closed only if it was opened.
                if (fis != null)
                    fis.close();
            } catch (IOException e2) {
            }
        } 
        return result;
    }

    /**
     * Errors are only printed, so a caller cannot tell whether the record was saved.
     */
    public void write(Context c) {
        FileHelper fileHelper = new FileHelper(c, URLEncoder.encode(url));
        fileHelper.addSubDir(Jike.FAV_DIR);
        File f = fileHelper.getFile();

        try (FileOutputStream fos = new FileOutputStream(f)) {
            DataOutputStream dos = new DataOutputStream(fos);
            // The order must match read(). The fields start as null, so all five must be set
            // before writing.
            dos.writeUTF(title);
            dos.writeUTF(content);
            dos.writeUTF(source);
            dos.writeUTF(score);
            dos.writeUTF(grade_url);
            dos.flush();
            fos.flush();
            dos.close();
            fos.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void delete() {
        // The name matches the encoded url used by read() and write(), so this removes the file
        // whichever class wrote it.
        FileHelper.deleteFile(Jike.FAV_DIR + "/" + URLEncoder.encode(url));
    }
}
