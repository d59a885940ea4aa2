/*
 * Shows a news channel screen: a row of user-chosen column tabs above a paged list of rows. The
 * tab set is read from a private file when the instance is built and written back after each add
 * or delete dialog. pageNo and isLastPage hold one slot per shown column and are rebuilt whenever
 * the columns array changes. Choosing a tab goes through createGeRen, which attaches a fresh list
 * and adapter. Scrolling to the end, tapping the refresh header, or the content screen's next-page
 * callback then starts a background ListNoThread load, whose Message reaches the handler, which
 * appends rows only if that tab is still shown.
 */
package com.norteren.android.renrenso.ui.item;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.android.renrenso.R;
import com.norteren.android.renrenso.adapter.ExtAdapter;
import com.norteren.android.renrenso.adapter.ExtAdapter.OnClickViewBinder;
import com.norteren.android.renrenso.api.Api;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.jikenews.model.NewsContent;
import com.norteren.android.renrenso.threads.ListNoThread;
import com.norteren.android.renrenso.ui.ContentActivity;
import com.norteren.android.renrenso.ui.view.RefreshView;
import com.norteren.utils.FileHelper;
import com.norteren.android.renrenso.utils.JikeAsyncTask;
import com.norteren.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndexGr implements IndexChannel {

	/**
	 * Pairs a position in names, and in the parallel ids table, with its display name; two columns
	 * are equal only when both the position and the name match.
	 */
	static class Column {
		public int index;
		public String name;

		public Column(int index, String name) {
			this.index = index;
			this.name = name;
		}

		public boolean equals(Object o) {
			if (o instanceof Column) {
				Column c = (Column) o;
				if (c.index == this.index && c.name.equals(this.name)) {
					return true;
				}
			}
			return false;
		}

		public String toString() {
			return this.name;
		}

		/**
		 * Built on the first getAll call and reused after that, so every caller gets the same
		 * array and the same Column objects.
		 */
		private static Column[] allColumns;

		public static Column[] getAll() {
			if (allColumns == null) {
				allColumns = new Column[names.length];
				for (int i = 0; i < names.length; i++) {
					allColumns[i] = new Column(i, names[i]);
				}
			}
			return allColumns;
		}

		/**
		 * Returns every column not in selected, in names order. Example: with 9 names and 3
		 * selected, the result has 9 - 3 = 6 slots, and the loop fills them while skipping the
		 * three matches. A null or empty selection returns the shared getAll array itself.
		 */
		public static Column[] getUnSelected(Column[] selected) {
			if (selected != null && selected.length > 0) {
				Column[] cs = Column.getAll();
				int l = cs.length - selected.length;
				Column[] unSelectedColumns = new Column[l];
				int j = 0;
				for (int i = 0; i < cs.length && j < unSelectedColumns.length; i++) {
					if (Utils.indexOf(selected, cs[i]) == -1) {
						unSelectedColumns[j++] = cs[i];
					}
				}
				return unSelectedColumns;
			} else {
				return getAll();
			}
		}

		public static String[] getNames(Column[] columns) {
			String[] names = new String[columns.length];
			for (int i = 0; i < columns.length; i++) {
				names[i] = columns[i].name;
			}
			return names;
		}
	}

	private Context context = null;
	public static final String CUSTOM_COLUMN_CONFIG_PATH = "rb_custom.cfg";
	// \u56fd\u5185\u6392\u5728\u7b2c\u4e00\u4f4d
	public static final String[] names = { "\u56fd\u5185", "\u56fd\u9645", "\u79d1\u6280",
			"\u8d22\u7ecf", "\u5a31\u4e50", "\u4f53\u80b2", "\u519b\u4e8b",
			"\u6559\u80b2", "\u6c7d\u8f66" };

	private ViewGroup viewGroup = null;
	private ViewGroup barView = null;
	private Column[] columns = null;
	private LinearLayout tvLayout = null;
	private int currentColumnIndex = -1;
	private ImageView add = null;
	private ImageView sub = null;
	private List<Map<String, Object>> list;

	private ExtAdapter adapter;
	private RefreshView refreshView = null;

	/**
	 * Parallel to names: ids[k] is the message id for column k, so a Column's index picks both its
	 * label and the id that loads and replies are matched on.
	 */
	public static final int[] ids = { R.id.channel_gn, R.id.channel_gj,
			R.id.channel_kj, R.id.channel_cj, R.id.channel_yl, R.id.channel_ty,
			R.id.channel_js, R.id.channel_jy, R.id.channel_qc };

	/**
	 * One slot per entry of columns, indexed by tab position, not by Column.index; every change to
	 * columns rebuilds both arrays to the new length.
	 */
	private int[] pageNo = null;
	private boolean[] isLastPage = null;
	/**
	 * Set when a scroll-triggered load starts and cleared by the handler, so only one such load
	 * runs at a time.
	 */
	private boolean isRunning = false;

	/**
	 * Equals the number of names, so the add button refuses once every known column is already
	 * shown.
	 */
	public static final int MAX_COUNT = names.length;

	TextView headerTextView;

	/**
	 * Receives the Message built by ListNoThread and posted from a load task's onPostExec; the
	 * data bundle carries isSuccess and isLastPage, and obj carries the new rows.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			refreshView.setLoad(false);
			// Every answer, failed or for another column, ends the load that onScroll waits for.
			isRunning = false;
			Bundle b = msg.getData();
			boolean isSuccess = b.getBoolean("isSuccess");
			if (!isSuccess) {
				Toast.makeText(context, context.getText(R.string.net_error),
						Toast.LENGTH_SHORT).show();
			} else if (currentColumnIndex < columns.length) {
				// Results are applied only when the message id matches the column now shown. Pages
				// for a column the user switched away from, or deleted, are dropped.
				int shownId = ids[columns[currentColumnIndex].index];
				if (msg.what == shownId) {
					if (list != null) {
						// An arg1 of 0 replaces the shown rows; any other value appends them.
						if (msg.arg1 == 0) {
							list.clear();
						}
						@SuppressWarnings("unchecked")
						List<Map<String, Object>> currentList = (List<Map<String, Object>>) msg.obj;
						// Rows are added to the shared instance's list, so when getInstance's
						// cached object has been cleared by onDestroy, the page is dropped.
						if (indexGr != null) {
							indexGr.list.addAll(currentList);
							boolean isCurrentLastPage = b
									.getBoolean("isLastPage");
							indexGr.isLastPage[currentColumnIndex] = isCurrentLastPage;
							adapter.notifyDataSetChanged();
							listView.invalidate();
							// Page 1 means a fresh load, so the list jumps to position 1, the
							// first row below the refresh header.
							if (pageNo[currentColumnIndex] == 1) {
								listView.setSelection(1);
							}
						}
					}
				}
			}
		}
	};

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				if (parent == listView) {
					// Position 0 is the refresh header added in createGeRen, so list row n sits at
					// adapter position n + 1.
					turnToContent(list, position - 1);
				}
			} catch (Exception e) {
			}

		}

	};

	OnScrollListener onScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// True when the last item is on screen. An empty list with only its header also
			// matches, which is how the first page of a freshly opened tab gets loaded.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				for (int i = 0; i < columns.length; i++) {
					if (currentColumnIndex == i) {
						if (!isLastPage[i] && !isRunning) {
							// pageNo starts at 0 after createGeRen, so the first increment
							// requests page 1.
							isRunning = true;
							pageNo[i]++;

							// The request id comes from the column's names index, not its tab
							// position, so the handler can tell which column a reply belongs to.
							final int what = ids[columns[currentColumnIndex].index];
							final int columnIdx = i;
							new JikeAsyncTask<Message>(context) {
								@Override
								protected Message doInBackground() {
									return new ListNoThread(context, handler,
											what, pageNo[columnIdx]).start();
								}

								@Override
								protected void onPostExec(Message result) {
									if (result != null) {
										handler.sendMessage(result);
									}
								}
							}.execute();

							break;
						}
					}
				}
			}
		}
	};

	OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// The tag is the tab's position in columns, set in showColumn or addChoice;
				// touching the tab already shown does nothing, and returning false lets the event
				// carry on.
				int tag = (Integer) v.getTag();
				if (tag != currentColumnIndex) {
					createGeRen(tag);
				}
			}
			return false;
		}
	};

	OnTouchListener changeOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (v == add) {
					// The add dialog lists only unused columns, so it is not opened when all
					// MAX_COUNT columns are already present.
					if (columns.length >= MAX_COUNT) {
						Toast.makeText(context, "\u6ca1\u6709\u53ef\u4ee5\u6dfb\u52a0\u7684\u680f\u76ee",
								Toast.LENGTH_LONG).show();
					} else {
						addChoice();
					}
				} else if (v == sub) {
					if (columns == null || columns.length <= 0) {
						Toast.makeText(context, "\u6ca1\u6709\u53ef\u4ee5\u5220\u9664\u7684\u680f\u76ee",
								Toast.LENGTH_LONG).show();
					} else {
						showMultiChoice();
					}
				}
			} else {
				return false;
			}
			return true;
		}
	};

	private ListView listView;

	/**
	 * 写入自定义栏目配置.
	 */
	private void writeColumn() {
		// File layout: an int count, then one int index and one UTF name per column, in tab order;
		// readColumn reads the same sequence back.
		if (columns != null) {
			FileHelper fileHelper = new FileHelper(context,
					CUSTOM_COLUMN_CONFIG_PATH, FileHelper.DATA_DIR);
			File f = fileHelper.getFile();
			try (FileOutputStream out = new FileOutputStream(f)) {
				ObjectOutputStream oout = new ObjectOutputStream(out);
				// 写入长度
				oout.writeInt(columns.length);
				for (int i = 0; i < columns.length; i++) {
					oout.writeInt(columns[i].index);
					oout.writeUTF(columns[i].name);
				}
				oout.flush();
				out.flush();
				oout.close();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取自定义栏目配置.
	 */
	private void readColumn() {
		FileHelper fileHelper = new FileHelper(context,
				CUSTOM_COLUMN_CONFIG_PATH, FileHelper.DATA_DIR);
		File f = fileHelper.getFile();
		// Any failure while reading, including a missing file on first run, lands in the catch
		// below.
		try (FileInputStream fis = new FileInputStream(f)) {
			ObjectInputStream ois = new ObjectInputStream(fis);
			// 读取长度
			int len = ois.readInt();
			columns = new Column[len];
			for (int i = 0; i < columns.length; i++) {
				int index = ois.readInt();
				String name = ois.readUTF();
				columns[i] = new Column(index, name);
			}
			ois.close();
			fis.close();
		} catch (Exception e) {
			// The fallback shows the columns at indices 0, 1 and 2.
			columns = new Column[3];
			// 初始加载 国内 国际 科技
			columns[0] = new Column(0, names[0]);
			columns[1] = new Column(1, names[1]);
			columns[2] = new Column(2, names[2]);
		}
	}

	OnTouchListener scrollTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			recomputeHSV();
			return false;
		}
	};

	private void recomputeHSV() {
		// Posted to the handler so the measurements are read on a later pass of the message queue
		// rather than in the middle of the touch.
		handler.post(new Runnable() {

			@Override
			public void run() {
				HorizontalScrollView hsv = (HorizontalScrollView) viewGroup
						.findViewById(R.id.gr_horizontalScrollView);
				int off = hsv.getScrollX();
				// Chooses the edge arrows: at the left end with more content to the right, show
				// only right; scrolled to the right end, show only left; in between, show both;
				// otherwise (content fits), hide both.
				if (off == 0
						&& hsv.getWidth() + off < hsv.getChildAt(0).getWidth()) {
					viewGroup.findViewById(R.id.left).setVisibility(View.GONE);
					viewGroup.findViewById(R.id.right).setVisibility(View.VISIBLE);
				} else if (off > 0
						&& hsv.getWidth() + off == hsv.getChildAt(0).getWidth()) {
					viewGroup.findViewById(R.id.left).setVisibility(View.VISIBLE);
					viewGroup.findViewById(R.id.right).setVisibility(View.GONE);
				} else if (off > 0
						&& hsv.getWidth() + off < hsv.getChildAt(0).getWidth()) {
					viewGroup.findViewById(R.id.left).setVisibility(View.VISIBLE);
					viewGroup.findViewById(R.id.right).setVisibility(View.VISIBLE);
				} else {
					viewGroup.findViewById(R.id.left).setVisibility(View.GONE);
					viewGroup.findViewById(R.id.right).setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Cached by getInstance and cleared in onDestroy, so the next getInstance call builds a new
	 * screen that reads the saved columns again.
	 */
	private static IndexGr indexGr = null;

	public static IndexChannel getInstance(Context context) {
		if (indexGr == null) {
			indexGr = new IndexGr(context);
		}
		return indexGr;
	}

	public IndexGr(Context context) {
		this.context = context;
		refreshView = new RefreshView(context);
		refreshView.setOnClickListener(new RefreshView.OnClickListener() {

			@Override
			public void click(RefreshView refreshView) {
				// A manual refresh restarts the shown column at page 1, so the handler scrolls to
				// the top row when the reply arrives.
				pageNo[currentColumnIndex] = 1;
				isLastPage[currentColumnIndex] = false;
				refreshView.setLoad(true);
				final int what = ids[columns[currentColumnIndex].index];
				new JikeAsyncTask<Message>(context) {
					@Override
					protected Message doInBackground() {
						return new ListNoThread(context, handler, what,
								pageNo[currentColumnIndex]).start();
					}

					@Override
					protected void onPostExec(Message result) {
						if (result != null) {
							handler.sendMessage(result);
						}
					}
				}.execute();
			}
		});
		// view
		viewGroup = (ViewGroup) View.inflate(context, R.layout.index_gr, null);
		listView = (ListView) viewGroup.findViewById(R.id.index_gr_list);
		listView.setOnItemClickListener(onItemClickListener);
		// bar
		barView = (ViewGroup) View.inflate(context, R.layout.index_bar_item,
				null);
		// 栏目
		tvLayout = (LinearLayout) viewGroup.findViewById(R.id.index_gr_top);
		// add
		add = (ImageView) viewGroup.findViewById(R.id.gr_custom_add);
		add.setOnTouchListener(changeOnTouchListener);
		sub = (ImageView) viewGroup.findViewById(R.id.gr_custom_sub);
		sub.setOnTouchListener(changeOnTouchListener);

		// 读取自定义栏目配置
		readColumn();
		// Both arrays must match columns' length before any tab is opened, since every load
		// indexes them by tab position.
		pageNo = new int[columns.length];
		isLastPage = new boolean[columns.length];
		for (int i = 0; i < columns.length; i++) {
			pageNo[i] = 1;
			isLastPage[i] = false;
		}

		// Applies the current day or night colours before the first display; the adapter is still
		// null here, so only the list, refresh view and header text are coloured.
		onChangeSkin();
		viewGroup.findViewById(R.id.gr_horizontalScrollView).setOnTouchListener(scrollTouchListener);

	}

	@Override
	public ViewGroup getView() {
		return viewGroup;
	}

	/**
	 * 创建国人，加入listview，加载更多。
	 * 
	 * @param index
	 */
	private void createGeRen(int index) {
		// The header is added only once. Before adding it, the field named mAdapter in the list
		// view class's superclass is set to null through reflection, and any failure there is
		// printed and ignored.
		if (listView.getHeaderViewsCount() <= 0) {
			try {
				Field f = listView.getClass().getSuperclass()
						.getDeclaredField("mAdapter");
				f.setAccessible(true);
				f.set(listView, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			listView.addHeaderView(refreshView);
		}

		// Reset to 0 so that the first scroll-triggered load asks for page 1 of the opened column.
		pageNo[index] = 0;
		isLastPage[index] = false;

		if (currentColumnIndex == -1) {
			currentColumnIndex = 0;
		}
		// Each open gets a new row list and adapter, so rows from the tab shown before are not
		// reused.
		list = new ArrayList<Map<String, Object>>();
		adapter = new ExtAdapter(context, list, R.layout.rb_list_item,
				new String[] { "rb_temperature", "rb_title", "rb_sum" },
				new int[] { R.id.rb_temperature, R.id.rb_title, R.id.rb_sum });
		listView.setAdapter(adapter);
		// Sets the title and icon of each row's index_rb_go element: the row whose index equals
		// currentIndex gets a multi-line title and the right icon; every other row, and all rows
		// when currentIndex is -1, get one line and the down icon.
		adapter.setOnClickViewBinder(R.id.index_rb_go,
				new OnClickViewBinder() {

					@Override
					public void setViewOnclick(int index, int currentIndex,
							View view) {
						ImageView iv = (ImageView) view
								.findViewById(R.id.index_rb_go);
						TextView tv = (TextView) view.findViewById(R.id.rb_title);
						// 返回结果将textview的singe属性设为true
						if (currentIndex > -1) {
							if (index == currentIndex) {
								tv.setSingleLine(false);
								iv.setImageResource(R.drawable.right);
							} else {
								tv.setSingleLine(true);
								iv.setImageResource(R.drawable.down);
							}
						} else {
							tv.setSingleLine(true);
							iv.setImageResource(R.drawable.down);
						}
					}
				});
		try {
			// Un-highlights the previous tab; the exception is swallowed for cases where that tab
			// view is gone.
			tvLayout.getChildAt(currentColumnIndex).setSelected(false);
		} catch (Exception e) {
		}
		currentColumnIndex = index;
		tvLayout.getChildAt(currentColumnIndex).setSelected(true);
		listView.setOnScrollListener(onScrollListener);

		onChangeSkin();
		recomputeHSV();
	}

	/**
	 * 显示列表.
	 */
	private int showColumn() {
		int countViewNum = 0;
		// Removes every child except the last two, then inserts each column view just before them,
		// so those two children always stay at the end of the row.
		tvLayout.removeViews(0, tvLayout.getChildCount() - 2);
		if (columns != null) {
			countViewNum = columns.length;
			for (int i = 0; i < columns.length; i++) {
				View v = View.inflate(context, R.layout.index_gr_column, null);
				TextView textView = (TextView) v.findViewById(R.id.tv);
				textView.setText(columns[i].name);
				// The tag is the tab's position in columns, which onTouchListener passes to
				// createGeRen.
				textView.setTag(i);
				textView.setOnTouchListener(onTouchListener);
				tvLayout.addView(v, tvLayout.getChildCount() - 2,
						tvLayout.getLayoutParams());
			}
		}
		return countViewNum;
	}

	/**
	 * 跳转到内容界面.
	 * 
	 * @param list
	 * @param position
	 */
	private void turnToContent(final List<Map<String, Object>> list,
			final int position) {
		// Rows without a hidden_url value, or with an empty one, do not open anything.
		final String url = (String) list.get(position).get("hidden_url");
		if (url == null || "".equals(url)) {
			return;
		}
		new JikeAsyncTask<ApiResult<NewsContent>>(context) {
			@Override
			protected ApiResult<NewsContent> doInBackground() {
				return Api.getNewsContent(url);
			}

			@Override
			protected void onPostExec(ApiResult<NewsContent> result) {
				// On success the content screen's static fields get the article, the shared row
				// list and its position, so that screen can move through the same rows.
				if (result != null && result.isSuccess()) {
					NewsContent nc = result.data;
					ContentActivity.nc = nc;
					ContentActivity.list = list;
					ContentActivity.index = position;
					ContentActivity.newsTable.clear();
					ContentActivity.newsTable.put(position, nc);
					// The next-page callback loads the following page of the shown column through
					// the same handler, so rows fetched there are appended to the list the content
					// screen holds.
					ContentActivity.page = new ContentActivity.Page() {

						@Override
						public void nextPage() {
							for (int i = 0; i < columns.length; i++) {
								if (currentColumnIndex == i) {
									if (!isLastPage[i]) {
										pageNo[i]++;
										final int what = ids[columns[currentColumnIndex].index];
										final int columnIdx = i;
										new JikeAsyncTask<Message>() {
											@Override
											protected Message doInBackground() {
												return new ListNoThread(
														context, handler,
														what, pageNo[columnIdx])
														.start();
											}

											@Override
											protected void onPostExec(
													Message result) {
												if (result != null) {
													handler.sendMessage(result);
												}
											}
										}.execute();
										break;
									}
								}
							}

						}
					};
					Intent intent = new Intent(context, ContentActivity.class);
					context.startActivity(intent);
				} else {
					// On failure, the server's info text is shown if there is one; otherwise a
					// fixed message is shown.
					if (result != null && result.info != null) {
						Toast.makeText(context, result.info, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(context, "\u68c0\u67e5\u7f51\u7edc\u5f02\u5e38",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.execute();
	}

	/**
	 * 创建多选框.
	 */
	private void showMultiChoice() {
		final String[] _columns = Column.getNames(columns);
		// The click listener is empty: the positive button reads checked, the same array handed to
		// the dialog, which the framework updates as items are toggled.
		final boolean[] checked = new boolean[columns.length];
		AlertDialog.Builder b = new Builder(context);
		b.setTitle("\u8bf7\u9009\u62e9\u8981\u5220\u9664\u7684\u680f\u76ee");
		b.setMultiChoiceItems(_columns, checked,
				new OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
					}
				});
		b.setPositiveButton(R.string.app_ok, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 取消当前栏目选中状态
				tvLayout.getChildAt(currentColumnIndex).setSelected(false);
				// off counts the columns already removed, so i - off is the tab's current
				// position. Example: tabs A, B, C with B checked: A keeps tag 0, B's view at 1 is
				// removed, then C moves to position 1 and is re-tagged 1.
				int off = 0;
				for (int i = 0; i < checked.length; i++) {
					if (checked[i]) {
						tvLayout.removeViewAt(i - off);
						Column[] cols = new Column[columns.length - 1];
						System.arraycopy(columns, 0, cols, 0, i - off);
						System.arraycopy(columns, i - off + 1, cols, i - off,
								columns.length - (i - off) - 1);
						columns = cols;
						off++;
					} else {
						// 修改对应 的 tag 数
						tvLayout.getChildAt(i - off).findViewById(R.id.tv)
								.setTag(i - off);
					}
				}
				// Every remaining column restarts at page 1, whether or not it was removed next
				// to.
				pageNo = new int[columns.length];
				isLastPage = new boolean[columns.length];
				for (int i = 0; i < columns.length; i++) {
					pageNo[i] = 1;
					isLastPage[i] = false;
				}
				// With no columns left, the rows and the refresh header are removed so the list is
				// empty; otherwise the first tab is opened.
				if (columns.length == 0) {
					if (list != null) {
						list.clear();
					}
					listView.removeHeaderView(refreshView);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					currentColumnIndex = 0;
					createGeRen(currentColumnIndex);
				}
				recomputeHSV();
				// 写入自定义栏目信息
				writeColumn();
			}
		});
		b.setNegativeButton(R.string.app_cancle, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog a = b.create();
		a.show();
	}

	/**
	 * 添加列表.
	 */
	private void addChoice() {
		final Column[] unSelectedColumns = Column.getUnSelected(columns);
		ArrayAdapter<Column> arrayAdapter = new ArrayAdapter<Column>(context,
				android.R.layout.simple_spinner_dropdown_item,
				unSelectedColumns);
		arrayAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		AlertDialog.Builder b = new Builder(context);
		b.setTitle("\u8bf7\u9009\u62e9\u8981\u6dfb\u52a0\u7684\u680f\u76ee");
		AlertDialog dialog = b.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						View v = View.inflate(context,
								R.layout.index_gr_column, null);
						TextView textView = (TextView) v.findViewById(R.id.tv);
						textView.setText(unSelectedColumns[which].name);
						// childCount - 2 is the number of tab views, which is the index the new
						// column takes at the end of columns.
						textView.setTag(tvLayout.getChildCount() - 2);
						textView.setOnTouchListener(onTouchListener);
						tvLayout.addView(v, tvLayout.getChildCount() - 2,
								tvLayout.getLayoutParams());
						// 修改定制信息
						Column[] cols = new Column[columns.length + 1];
						System.arraycopy(columns, 0, cols, 0, columns.length);
						cols[columns.length] = unSelectedColumns[which];
						columns = cols;
						// 修改页码记录和末页记录: the columns already there keep theirs
						int[] oldPageNo = pageNo;
						boolean[] oldIsLastPage = isLastPage;
						pageNo = new int[columns.length];
						isLastPage = new boolean[columns.length];
						for (int i = 0; i < columns.length; i++) {
							// Example: with 3 columns becoming 4, slots 0 to 2 copy their old
							// values and slot 3 starts at page 1, not last page.
							pageNo[i] = i < oldPageNo.length ? oldPageNo[i] : 1;
							isLastPage[i] = i < oldIsLastPage.length && oldIsLastPage[i];
						}
						// When this is the only column, it is opened at once; otherwise the tab
						// shown stays as it is.
						if (columns.length == 1) {
							createGeRen(0);
						}
						recomputeHSV();
						// 写入自定义栏目信息
						writeColumn();
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	@Override
	public void toBack() {
		// Detaching the scroll listener stops end-of-list loads while the screen is in the
		// background; toFront reattaches it through createGeRen.
		if (listView != null) {
			listView.setOnScrollListener(null);
		}
		if (list != null) {
			list.clear();
			list = null;
		}
		if (adapter != null) {
			adapter = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void reset() {
	}

	@Override
	public void toFront() {
		viewGroup.bringToFront();
		barView.setSelected(true);
		if (columns != null && columns.length > 0) {
			// Coming back with no tab chosen opens the first one; otherwise the last shown tab is
			// opened again from a fresh empty list.
			if (currentColumnIndex == -1) {
				currentColumnIndex = 0;
			}
			showColumn();
			createGeRen(currentColumnIndex);
		}
	}

	@Override
	public void onDestroy() {
		toBack();
		// Clearing the cached instance also makes the handler drop any replies that are still in
		// flight.
		indexGr = null;
	}

	@Override
	public void onChangeSkin() {
		refreshView.onChangeSkin();
		boolean isNightModel = Utils.isNightModel(context);
		// Night mode uses a dark grey list with white header text; day mode uses a white list with
		// dark grey header text. The adapter then re-reads its skin for the rows.
		if (isNightModel) {
			listView.setBackgroundColor(0xff444444);
			if (headerTextView != null) {
				headerTextView.setTextColor(Color.WHITE);
			}
		} else {
			listView.setBackgroundColor(Color.WHITE);
			if (headerTextView != null) {
				headerTextView.setTextColor(0xff333333);
			}

		}
		if (adapter != null) {
			adapter.readSkin();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public ViewGroup getBarView(OnTouchListener l) {
		TextView tv = (TextView) barView.findViewById(R.id.bar_item);
		tv.setText("\u70ed\u699c");
		tv.setBackgroundResource(R.drawable.toolbar_rb_selector);
		if (l != null) {
			tv.setOnTouchListener(l);
		}
		// The bar item's tag holds this channel, so whatever handles its touches can find which
		// channel was chosen.
		tv.setTag(this);
		return barView;
	}

	@Override
	public void setHeader(ViewGroup head) {
		// 添加搜索图片按钮
		LinearLayout headLeft = (LinearLayout) head.findViewById(R.id.head_left);
		headLeft.removeAllViews();
		// Inflating with headLeft as the parent attaches the button right away, and the returned
		// view's layout params are LinearLayout ones, which is why the cast holds.
		View search = View.inflate(context, R.layout.search_btn, headLeft);
		LinearLayout.LayoutParams searchLp=(LinearLayout.LayoutParams) search.getLayoutParams();
		searchLp.gravity=Gravity.CENTER_VERTICAL;
		search.setLayoutParams(searchLp);

		// 添加标题
		LinearLayout headCenter = (LinearLayout) head.findViewById(R.id.head_center);
		headCenter.removeAllViews();
		headerTextView= new TextView(context);
		headerTextView.setTextColor(Color.WHITE);
		headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		headerTextView.setText("\u70ed\u699c");
		headerTextView.setGravity(Gravity.CENTER);
		headCenter.addView(headerTextView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// 右侧放一个不可见的按钮占位
		LinearLayout headRight = (LinearLayout) head.findViewById(R.id.head_right);
		headRight.removeAllViews();
		// The same button is added on the right but made invisible, so it still takes up space;
		// the title then has the same width on each side.
		search = View.inflate(context, R.layout.search_btn, headRight);
		LinearLayout.LayoutParams searchRightLp=(LinearLayout.LayoutParams) search.getLayoutParams();
		searchRightLp.gravity=Gravity.CENTER_VERTICAL;
		search.setLayoutParams(searchRightLp);
		search.setVisibility(View.INVISIBLE);

	}
}
