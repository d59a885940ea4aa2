/*
 * Shows a channel-tabbed news list. The thirteen tab views in ids pick a channel index. show()
 * fetches one page for that index asynchronously and either replaces or extends the shared list of
 * row maps that FocusAdapter draws. Channel 0 also gets a big-picture header, which
 * refreshBigPic() fills from the first news item that has an image with a non-empty mini address.
 * Pull-to-refresh resets page to 1 and replaces the rows, while the footer button raises page and
 * appends. Touches on the tab strip recompute which scroll arrows are visible.
 */
package com.norteren.jikenews.ui.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.android.renrenso.R;
import com.norteren.jikenews.Jike;
import com.norteren.jikenews.MainTabActivity;
import com.norteren.jikenews.asynctask.impl.BigPicAsyncTast;
import com.norteren.jikenews.asynctask.impl.FocusAsyncTast;
import com.norteren.jikenews.asynctask.impl.ImageAsyncTast;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.jikenews.ui.ContentActivity;
import com.norteren.jikenews.ui.manager.MemCacheMgr;
import com.norteren.jikenews.ui.view.PullToRefreshListView;
import com.norteren.mobile.common.news.Image;
import com.norteren.mobile.common.news.News;
import com.norteren.mobile.common.news.NewsPageResult;
import com.norteren.ui.JikeActivity;
import com.norteren.utils.Utils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FocusActivity extends JikeActivity {
	
	/**
	 * The position in this array is the channel index: onClick maps a tapped view to it, and
	 * show() passes it to FocusAsyncTast. Index 0 is the only channel that shows the big-picture
	 * header.
	 */
	private int[] ids = {
	    R.id.tv_jingxuan,
	    R.id.tv_guonei,
	    R.id.tv_guoji,
	    R.id.tv_yule,
	    R.id.tv_caijing,
	    R.id.tv_hulianwang,
	    R.id.tv_fangchan,
	    R.id.tv_qiche,
	    R.id.tv_keji,
	    R.id.tv_jiaoyu,
	    R.id.tv_junshi,
	    R.id.tv_tiyu,
	    R.id.tv_shehui
	};
	/**
	 * Index into ids of the selected tab; it also decides how onItemClickListener shifts click
	 * positions.
	 */
	private int currentIndex = 0;
	private ImageView imageView;
	private PullToRefreshListView pullListView;
	private FocusAdapter mAdapter;
	private LinkedList<Map<String, Object>> list;
	private View headerView;

	private TextView textView;
	/**
	 * Page number for FocusAsyncTast, starting at 1; refresh and tab switches reset it, and the
	 * footer button increments it.
	 */
	private int page = 1;
	private Button button;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_focus);
		
		headerView = View.inflate(this, R.layout.image, null);
		imageView = (ImageView)headerView.findViewById(R.id.image);
		// The header image is only resized when display metrics are cached; the height is half the
		// width, so a 1080-pixel-wide screen gives 1080x540.
		DisplayMetrics dm = (DisplayMetrics)MemCacheMgr.getInstance().getAttribute("displayMetrics");
		if(dm!=null){
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			lp.width = dm.widthPixels;
			lp.height = dm.widthPixels/2;
			imageView.setLayoutParams(lp);
		}
		textView = (TextView)headerView.findViewById(R.id.title);
		pullListView = (PullToRefreshListView) this.findViewById(R.id.index_gr_list);
		// The list stays hidden until a load in show() leaves at least one row.
		this.hideListView();
		
		pullListView.setOnItemClickListener(onItemClickListener);
		
		pullListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting page, together with clear=true, makes the first page replace the
				// current rows instead of appending to them.
				page = 1;
				show(currentIndex,true,true);
				// Only channel 0 shows the big picture, so only it reloads that picture.
				if(currentIndex == 0){
					refreshBigPic();
				}
			}
		});
		pullListView.setRefreshKey(listRefreshTimeKey);
		refreshBigPic();
		list = new LinkedList<Map<String,Object>>();
		mAdapter = new FocusAdapter(this, list,
				R.layout.focus_list_item, new String[] { "image", "title", "time","site" },
				new int[] { R.id.image, R.id.title, R.id.time,R.id.site });
		pullListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		button = new Button(this);
		button.setText("加载下20条");
		button.setBackgroundResource(R.drawable.next20_selector);
		pullListView.addFooterView(button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// page is raised before the call, and clear=false appends the new page below the
				// rows already shown.
				page++;
				show(currentIndex, false, true);
			}
		});
		this.findViewById(R.id.gr_horizontalScrollView).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				recomputeHSV();
				// Returning false leaves the touch to the scroll view, so scrolling still works
				// after the arrows are recomputed.
				return false;
			}
		});
		recomputeHSV();
		// This runs after recomputeHSV in onCreate. Before layout every width is 0, so
		// recomputeHSV hides both arrows; this sets the state for an unscrolled strip, with only
		// the right arrow shown.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.left).setVisibility(View.INVISIBLE);
				findViewById(R.id.right).setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * True only until the first onResume. Later resumes keep the loaded list rather than fetching
	 * again.
	 */
	private boolean reload = true;
	@Override
	protected void onResume() {
		super.onResume();
		if(reload){
			findViewById(ids[currentIndex]).setSelected(true);
			show(currentIndex,true,true);
			reload = false;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the activity runs as a child of another activity, key presses go to that parent.
		Activity parent = getParent();
		return parent != null?parent.onKeyDown(keyCode, event):super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Passed to pullListView.setRefreshKey.
	 */
	private String listRefreshTimeKey = "focus_refresh_time";
	/**
	 * News item shown in the header. It stays null until refreshBigPic finds an image, and until
	 * then a tap on the header does nothing.
	 */
	private News bigPicNews;
	private void refreshBigPic(){
		new BigPicAsyncTast(this){
			@Override
			protected void onPostExec(ApiResult<NewsPageResult> result) {
				if (result != null && result.isSuccess()) {
					NewsPageResult r = result.getResult();
					News[] news = r.result;
					if(news!=null&&news.length>0){
						// The first news item with an image whose mini address is non-empty wins.
						// The return leaves onPostExec, so only one title and one download are
						// started. The header title comes from image.title, not from the news
						// title.
						for(final News n:news){
							Image[] images = n.images;
							if(images!=null&&images.length>0){
								for(final Image image:images){
									if(!TextUtils.isEmpty(image.mini)){
										runOnUiThread(new Runnable() {
											public void run() {
												textView.setVisibility(View.VISIBLE);
												textView.setText(image.title);
											}
										});
										new ImageAsyncTast(FocusActivity.this,image.mini){
											@Override
											protected void onPostExec(ApiResult<byte[]> result) {
												if (result != null) {
													if (result.isSuccess()) {
														final byte[] bytes = result.getResult();
														if(bytes!=null){
															runOnUiThread(new Runnable() {
																public void run() {
																	imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
																}
															});
														}
													}
												}
											}
										}.execute();
										// This is set as soon as the download starts, so the
										// header can open the item before its bitmap arrives.
										bigPicNews = n;
										return;
									}
								}
							}
						}
					}
				}
			}
		}.execute();
	}
	
	/**
	 * 重新计算按钮
	 */
	private void recomputeHSV(){
	  runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.gr_horizontalScrollView);
                 int off = hsv.getScrollX();
                 // off is the scroll offset, and the child is the full tab row. With a view width
                 // of 480 and content of 900: off 0 shows only the right arrow, off 420
                 // (480+420=900) shows only the left arrow, and off 200 shows both. Content that
                 // fits in 480 hides both.
                 if (off == 0 && hsv.getWidth() + off < hsv.getChildAt(0).getWidth()) {
                     findViewById(R.id.left).setVisibility(View.INVISIBLE);
                     findViewById(R.id.right).setVisibility(View.VISIBLE);
                 } else if (off > 0 && hsv.getWidth() + off == hsv.getChildAt(0).getWidth()) {
                     findViewById(R.id.left).setVisibility(View.VISIBLE);
                     findViewById(R.id.right).setVisibility(View.INVISIBLE);
                 } else if (off > 0 && hsv.getWidth() + off < hsv.getChildAt(0).getWidth()) {
                     findViewById(R.id.left).setVisibility(View.VISIBLE);
                     findViewById(R.id.right).setVisibility(View.VISIBLE);
                 } else {
                     findViewById(R.id.left).setVisibility(View.INVISIBLE);
                     findViewById(R.id.right).setVisibility(View.INVISIBLE);
                 }
             }
         });
    }
	
	public void onClick(View view){
		int id = view.getId();
		// The tapped tab's id is turned back into a channel index through ids.
		int index = Utils.indexOf(ids, id);
		int lastIndex = currentIndex;
		currentIndex = index;
		// Re-tapping the current tab does not start a load and keeps the list shown.
		if(index != lastIndex){
			hideListView();
			findViewById(ids[lastIndex]).setSelected(false);
			findViewById(ids[index]).setSelected(true);
			page = 1;
			// Old channel rows are cleared at once, so they never appear under the new tab while
			// the fetch runs.
			list.clear();
			mAdapter.notifyDataSetChanged();
			show(index,true,true);
		}
	}
	
	/**
	 * clear decides whether fetched rows replace the list and whether the refresh indicator is
	 * closed. haveTime is only passed on to FocusAsyncTast.
	 */
	private void show(final int index,final boolean clear,boolean haveTime){
		if(index == 0){
			// A header count below two is taken to mean the big-picture header has not been added
			// yet, which avoids adding it twice.
			if(pullListView.getHeaderViewsCount()<2){
				Field field;
				try {
					// Temporarily clear ListView's adapter so a header view can be added after setAdapter()
					field = pullListView.getClass().getSuperclass().getSuperclass().getDeclaredField("mAdapter");
					field.setAccessible(true);
					Object mAdapter = field.get(pullListView);
					field.set(pullListView, null);
					pullListView.addHeaderView(headerView);
					field.set(pullListView, mAdapter);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}else {
			// Other channels have no big picture, so the header is removed.
			pullListView.removeHeaderView(headerView);
		}
		new FocusAsyncTast(this,index,page,haveTime){
			@Override
			protected void onPostExec(ApiResult<NewsPageResult> result) {
				// A page of a channel that is no longer shown is dropped.
				if (index != currentIndex) {
					return;
				}
				if (result != null) {
					if(result.isSuccess()){
						NewsPageResult focusList = result.getResult();
						// Rows are built into a separate list first. The shared list only changes
						// on success, and a failed load keeps the old rows.
						LinkedList<Map<String, Object>> _list = new LinkedList<Map<String, Object>>();
						News[] res = focusList.result;
						for(News r:res){
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("docId", r.docId);
							map.put("images", r.images);
							// Documents recorded through Jike.addDocId come back marked as read,
							// so their titles use the read color.
							if(Jike.isReadDoc(r.docId)){
								map.put("isRead", true);
							}
							map.put("title",r.title);
							map.put("time",r.publishTime);
							// The source label is stored already prefixed, so the adapter can show
							// it as is.
							map.put("site","来源:"+r.site);
							if(r.images!=null&&r.images.length>0)
								map.put("image",r.images[0].mini);
							_list.add(map);
						}
						if(clear){
							list.clear();
						}
						list.addAll(_list);
						mAdapter.notifyDataSetChanged();
					}
				}
				// The refresh indicator is closed on any clearing load, whether it succeeded or
				// not.
				if(clear){
					pullListView.onRefreshComplete();
				}
				// An empty list sends ACTION_NET_UNGELIVABLE and keeps the list hidden.
				if(list.size()<=0){
					FocusActivity.this.sendBroadcast(new Intent(MainTabActivity.ACTION_NET_UNGELIVABLE));
				}else {
					showListView();
				}
			}
		}.execute();
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// On channel 0 the big-picture header sits at position 1 and rows start at 2. Other
			// channels have no such header, so the position is shifted up by one to use the same
			// mapping. For example, on channel 3 the first row is at position 1, becomes 2, and
			// reads list.get(0).
			if(currentIndex!=0){
				position ++;
			}
			if(position>0){
				if(position == 1){//大图
					if(bigPicNews!=null){
						Intent intent = new Intent(FocusActivity.this, ContentActivity.class);
						intent.putExtra("docId", bigPicNews.docId);
						intent.putExtra("images", bigPicNews.images);
						intent.putExtra("isBigPic", true);
						// This catches a null or empty images array; the title extra is then left
						// out.
						try {
							intent.putExtra("title", bigPicNews.images[0].title);
						} catch (Exception e) {
						}
						intent.putExtra("docId",bigPicNews.docId);
						intent.putExtra("url",bigPicNews.url);
						intent.putExtra("content",bigPicNews.content);
						intent.putExtra("publishTime",bigPicNews.publishTime);
						intent.putExtra("site",bigPicNews.site);
						startActivity(intent);
					}
				}else {
					Map<String, Object> map = list.get(position-2);
					String docId = (String) map.get("docId");
					String site = (String) map.get("site");
					Image[] images = (Image[]) map.get("images");
					// The document is recorded as read, and the map is flagged so the next bind
					// redraws the title in the read color.
					Jike.addDocId(docId);
					map.put("isRead", true);
					mAdapter.notifyDataSetChanged();
					
					Intent intent = new Intent(FocusActivity.this, ContentActivity.class);
					intent.putExtra("docId", docId);
					intent.putExtra("images", images);
					intent.putExtra("site", site);
					intent.putExtra("channelId", 0);
					startActivity(intent);
				}
			}
		}
		
	};



	private void hideListView(){
		if(pullListView!=null)
			pullListView.setVisibility(View.INVISIBLE);
	}
	private void showListView(){
		if(pullListView!=null)
			pullListView.setVisibility(View.VISIBLE);
	}
	/**
	 * Works like a simple map adapter: for each i, the value under key mFrom[i] is bound to the
	 * child view with id mTo[i]. It holds the activity's list itself, so changes to that list
	 * appear after notifyDataSetChanged.
	 */
	class FocusAdapter extends BaseAdapter{
		
		private List<? extends Map<String, ?>> mData;
		private int mDropDownResource;
        private int mResource;
        private String[] mFrom;
        private int[] mTo;
        
        public FocusAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            mData = data;
            mDropDownResource = resource;
            mResource = resource;
            mFrom = from;
            mTo = to;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        /**
         * Maps each row view to its child views in mTo order. The keys are weak, so entries go
         * away once a row view is no longer referenced.
         */
        private final WeakHashMap<View, View[]> mHolders = new WeakHashMap<View, View[]>();
          
        private LayoutInflater mInflater;
		

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return createViewFromResource(position, convertView, parent, mResource);
		}
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createViewFromResource(position, convertView, parent, mDropDownResource);
        }
		
		 /**
		  * The child views are looked up only when a row is first inflated. Recycled rows reuse
		  * the lookups cached in mHolders.
		  */
		 private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
			 View v;
			 if (convertView == null) {
				 v = mInflater.inflate(resource, parent, false);
				 int[] to = mTo;
				 int count = to.length;
				 View[] holder = new View[count];
                  for (int i = 0; i < count; i++) {
                      holder[i] = v.findViewById(to[i]);
                  }
                  mHolders.put(v, holder);
			 } else {
				 v = convertView;
			 }
			 bindView(position, v);
			 return v;
		 }
		 private void bindView(int position, View view) {
			 final Map<?, ?> dataSet = mData.get(position);
			 if (dataSet == null) {
				 return;
			 }
			 final View[] holder = mHolders.get(view);
			 final String[] from = mFrom;
			 final int[] to = mTo;
			 final int count = to.length;

			 for (int i = 0; i < count; i++) {
				 final View v = holder[i];
				 if (v != null) {
					Object data = dataSet.get(from[i]);
					boolean isRead = false;
					// The read flag is read per row and placed on each TextView's tag, and
					// setViewText then picks the title color from it.
					Object o = dataSet.get("isRead");
					if(o!=null)
						isRead = (Boolean) o;
					String text = data == null ? "" : data.toString();
					if (text == null) {
						text = "";
                      }

                      if (v instanceof Checkable) {
                          // A Checkable child must be bound to a Boolean; anything else throws.
                          if (data instanceof Boolean) {
                              ((Checkable) v).setChecked((Boolean) data);
                          } else {
                              throw new IllegalStateException(v.getClass().getName() +
                                      " should be bound to a Boolean, not a " + data.getClass());
                          }
                      } else if (v instanceof TextView) {
                    	  v.setTag(isRead);
                          setViewText((TextView) v, text);
                      } else if (v instanceof ImageView) {
                          // Integer data is treated as a drawable resource id, and anything else
                          // as an image address string.
                          if (data instanceof Integer) {
                              setViewImage((ImageView) v, (Integer) data);
                          } else {
                              setViewImage((ImageView) v, text);
                          }
                      } else {
                          throw new IllegalStateException(v.getClass().getName() +" is not a " +
                                  " view that can be bounds by this SimpleAdapter");
                      }
                  }
              }
          }
		 
		 /**
		  * Decoded bitmaps keyed by image address. No code here removes entries.
		  */
		 private final HashMap<String,Bitmap> bitmaps = new HashMap<String,Bitmap>();
		 
		/**
		 * Called by bindView() to set an image resource on an ImageView.
		 *
		 * @param v ImageView to receive an image
		 * @param value the image resource id
		 */
		public void setViewImage(ImageView v, int value) {
			v.setImageResource(value);
		}

        /**
		 * Called by bindView() to load the image at the given address into an
		 * ImageView, reusing cached bitmaps and showing a placeholder while loading.
		 *
		 * @param v ImageView to receive an image
		 * @param value the image address retrieved from the data set
		 */
        public void setViewImage(final ImageView v, final String value) {
        	// The tag records the address this view now expects. Rows are recycled, so a late
        	// download for an older address is cached but not drawn over the newer row.
        	v.setTag(value);
        	// An empty address clears the picture a recycled row may still show.
        	if(!TextUtils.isEmpty(value)){
        		Bitmap b = bitmaps.get(value);
        		if(b==null||b.isRecycled()){
        			v.setImageResource(R.drawable.default_list_item_image_load);
        			new ImageAsyncTast(FocusActivity.this,value){
        				@Override
        				protected void onPostExec(ApiResult<byte[]> result) {
        					if (result != null) {
        						if (result.isSuccess()) {
        							byte[] bs = result.getResult();
        							if(bs!=null){
        								// decodeByteArray can return null; that null is cached,
        								// and because null counts as a miss, the next bind
        								// downloads again.
        								Bitmap bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length);
        								bitmaps.put(value, bitmap);
        								if(value.equals(v.getTag()))
        									v.setImageBitmap(bitmap);
        							}else {
        								// A successful result with no bytes shows the fallback
        								// image, but only if the view still expects this address.
        								if(value.equals(v.getTag()))
        									v.setImageResource(R.drawable.default_list_item_image);
        							}
        						}
        					}
        				}
        			}.execute();
        		}else {
        			v.setImageBitmap(b);
        		}
        	}else {
        		v.setImageDrawable(null);
        	}
        }
        
        public void setViewText(TextView v, String text){
    		int id = v.getId();
    		if(id == R.id.title){
    			// bindView stores a Boolean tag, so only rows flagged isRead get the read title
    			// colors.
    			if(Boolean.TRUE.equals(v.getTag())){
    				ColorStateList csl = FocusActivity.this.getResources().getColorStateList(R.drawable.listitem_title_read_color_selector);
    				v.setTextColor(csl);	
    			}else {
    				ColorStateList csl = FocusActivity.this.getResources().getColorStateList(R.drawable.listitem_title_color_selector);
    				v.setTextColor(csl);
    			}
    		}else if(id==R.id.time||id==R.id.site){
    			ColorStateList csl = FocusActivity.this.getResources().getColorStateList(R.drawable.listitem_time_site_color_selector);
    			v.setTextColor(csl);
    		}
    		v.setText(text);
    	}
	}

}
