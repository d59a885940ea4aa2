/*
 * Gallery adapter of the article's pictures: a SimpleAdapter whose image values are addresses,
 * loaded through ImageAsyncTast with a placeholder until the bytes arrive.
 */
package com.norteren.jikenews.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.norteren.android.renrenso.R;
import com.norteren.jikenews.asynctask.impl.ImageAsyncTast;
import com.norteren.jikenews.model.result.ApiResult;

import java.util.List;
import java.util.Map;

public class PicAdapter extends SimpleAdapter {

	private final Context context;

	public PicAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
	}

	@Override
	public void setViewImage(final ImageView v, final String value) {
		// The tag keeps a late download from drawing over a recycled view's newer picture.
		v.setTag(value);
		v.setImageResource(R.drawable.default_list_item_image_load);
		new ImageAsyncTast(context, value) {
			@Override
			protected void onPostExec(ApiResult<byte[]> result) {
				byte[] bytes = result.getResult();
				if (result.isSuccess() && bytes != null && value.equals(v.getTag())) {
					v.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
				}
			}
		}.execute();
	}
}
