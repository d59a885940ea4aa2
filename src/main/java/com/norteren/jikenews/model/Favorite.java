/*
 * Holds one favorited item, either a news article or a "today" entry as marked by type. It can be
 * serialized with Java serialization or passed through an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order, and CREATOR builds objects
 * through the private constructor.
 */
package com.norteren.jikenews.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norteren.mobile.common.news.Image;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Favorite implements Serializable,Parcelable {
	private static final long serialVersionUID = 236472419738881076L;
	
	public static final int TYPE_NEWS = 1;
	public static final int TYPE_TODAY = 2;
	
	/**
	 * Used only by CREATOR, which then overwrites every field from the parcel.
	 */
	private Favorite(){}

	public Favorite(String docId) {
		this.docId = docId;
		// The record time is the local time when the favorite is created, formatted to the second.
		this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
	
	/**
	 * An older screen's favourite, kept under its url.
	 */
	public Favorite(String url, String title) {
		this(url);
		this.url = url;
		this.title = title;
	}

	public String docId  = "";
	public String title = "";
	public String content = "";
	
	//only for record
	public String time = "";
	
	public String url = "";
	
	//for news
	public String publishTime = "";
	public String site = "";
	public Image[] images = null;
	
	//for today
	public String score = ""; 
	
	public int type = TYPE_NEWS;
	

	public int describeContents() {
		return 0;
	}

	/**
	 * This write order must match the read order in createFromParcel exactly, so a new field has
	 * to be added in both places at the same position.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(docId);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(time);
		dest.writeString(publishTime);
		dest.writeString(site);
		dest.writeString(url);
		// A null images array is written as a count of 0, so after a parcel round trip it comes
		// back as an empty array, not null.
		if(images == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(images.length);
			for(int i=0; i< images.length; i++) {
				// Each image is written with writeParcelable, which requires Image to be
				// Parcelable.
				dest.writeParcelable(images[i], flags);
			}
		}
		dest.writeString(score);
		dest.writeInt(type);
		
	}
	
	public static final Parcelable.Creator<Favorite> CREATOR = new Parcelable.Creator<Favorite>() {

		@Override
		public Favorite createFromParcel(Parcel source) {
			Favorite fav = new Favorite();
			fav.docId = source.readString();
			fav.title = source.readString();
			fav.content = source.readString();
			fav.time = source.readString();
			fav.publishTime = source.readString();
			fav.site = source.readString();
			fav.url = source.readString();
			int length = source.readInt();
			fav.images = new Image[length];
			for(int i=0; i<length; i++) {
				// Image's own class loader is passed so that readParcelable can find the Image
				// type.
				fav.images[i] = source.readParcelable(Image.class.getClassLoader());
			}
			fav.score = source.readString();
			fav.type = source.readInt();
			return fav;
		}

		@Override
		public Favorite[] newArray(int size) {
			return new Favorite[size];
		}
	};
}
