/*
 * Renders a heat map of the given points into an off-screen bitmap the size of the map view, then
 * copies that bitmap onto the map canvas. The first draw only allocates the bitmaps and computes
 * the pixel scale. The next non-shadow draw renders the whole view. Later draws use the moved
 * screen position of a fixed geographic origin to shift the old image, and render only the strips
 * the shift uncovered. A tap near a rendered point fetches that city's news in the background and
 * opens HotMapActivity. Each touch-up calls resetDraw, which forces reallocation and a full
 * render.
 */
package com.norteren.android.renrenso.ui.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.Toast;

import com.norteren.android.renrenso.R;
import com.norteren.android.renrenso.api.Api;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.android.renrenso.javabeans.ResultModel;
import com.norteren.android.renrenso.ui.HotMapActivity;
import com.norteren.android.renrenso.ui.manager.BitmapManager;
import com.norteren.android.renrenso.utils.JikeAsyncTask;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.Overlay;
import com.mapbar.android.maps.OverlayItem;
import com.mapbar.android.maps.Projection;

/**
 * 热点覆盖物
 */
public class HotOverlay extends Overlay {
	/**
	 * Never read.
	 */
	public static final boolean D = false;

	private Context context = null;
	private HotGeoPoint[] hotGeoPoints = null;

	/**
	 * While false, the next draw only runs initDraw and paints nothing; resetDraw clears it, and
	 * so does a failed allocation.
	 */
	private boolean isInitDraw = false;

	private Bitmap locBitmap = null;// 地图标示图片
	/**
	 * The image copied to the map; bitmap_t is a scratch buffer of the same size that reDrawBitmap
	 * swaps with it.
	 */
	private Bitmap bitmap = null;
	private Bitmap bitmap_t = null;
	/**
	 * Longitude and latitude E6 units per pixel, divided by the zoom factor f; innerDraw uses them
	 * to turn pixel offsets into heat distance.
	 */
	private int scaleX, scaleY;
	private float f = 1;
	private Paint paint = new Paint();

	/**
	 * Screen position of ORIGIN_GEOPOINT at the last render; null means the next draw renders
	 * everything from scratch.
	 */
	private Point point = null;
	/**
	 * Screen x and y of each hot point, in the same order as hotGeoPoints; rebuilt on every
	 * render.
	 */
	private int[][] points = null;

	private boolean showHot = true;
	private boolean showName = true;

	// 界面触摸差
	public static final int TOUCH_RANGE = 20;// 在绘制上的点击范围
	public static final int MOVE_RANGE = 10;// 判定为移动的最小距离
	private int[] down = new int[2];// 按下时的坐标
	/**
	 * Drag distance added up over successive touch-ups, checked against MAX_DIS in onTouchEvent.
	 */
	private int[] dis = new int[2];
	public static final int MAX_DIS = 100;
	public static final int XY_OFF = 10;

	// 参数
	public static final int MIN_HOT = 0;
	public static final int MAX_HOT = 100;
	public static final GeoPoint ORIGIN_GEOPOINT = new GeoPoint(0, 0);
	/**
	 * 热度对应的颜色，下标为热度值
	 */
	public static int[] hotColor = { 250, 16841458, 33618666, 50395874, 67173082, 83950290, 100727498, 117504706,
			134281914, 151059122, 167836330, 184613538, 201390746, 218167954, 234945162, 251722370, 268499578,
			285276786, 302053994, 318831202, 335608410, 352385618, 369162826, 385940034, 402717242, 419494450,
			436271658, 453048866, 469826074, 486603282, 503380490, 520681984, 537983488, 555284992, 572586496,
			589888000, 607189504, 624491008, 641792512, 659094016, 676395520, 693697024, 710998528, 728300032,
			745601536, 762903040, 780204544, 797506048, 814807552, 832109056, 849410560, 866712064, 884013568,
			901315072, 918616576, 935918080, 953219584, 970521088, 987822592, 1005124096, 1022425600, 1039857920,
			1056633600, 1073409280, 1090184960, 1106960640, 1123736320, 1140512000, 1157287680, 1174063360, 1190839040,
			1207614720, 1224390400, 1241166080, 1257941760, 1274717440, 1291493120, 1308268800, 1325044480, 1341820160,
			1358595840, 1375371520, 1392147200, 1408922880, 1425698560, 1442474240, 1459249920, 1476025600, 1492801280,
			1509576960, 1526352640, 1543128320, 1559904000, 1576679680, 1593455360, 1610231040, 1627006720, 1643782400,
			1660558080, 1677333760, 1694109440 };

	/**
	 * 是否显示热度
	 */
	public boolean isShowHot() {
		return showHot;
	}

	/**
	 * 设置是否显示热度
	 */
	public void setShowHot(boolean showHot) {
		this.showHot = showHot;
	}

	/**
	 * 是否显示名称
	 */
	public boolean isShowName() {
		return showName;
	}

	/**
	 * 设置是否显示名称
	 */
	public void setShowName(boolean showName) {
		this.showName = showName;
	}

	public HotOverlay(Context context, HotGeoPoint[] hotGeoPoints) {
		super();
		this.context = context;
		this.hotGeoPoints = hotGeoPoints;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The draw that performs initialisation paints nothing; the map's next draw does the full
		// render.
		if (!isInitDraw) {
			initDraw(mapView);
		} else {
			if (!shadow) {
				Projection projection = mapView.getProjection();

				// How far the origin moved on screen since the last render equals how far the map
				// was panned.
				Point p = projection.toPixels(ORIGIN_GEOPOINT, null);

				if (point != null) {
					int x_off = p.x - point.x;
					int y_off = p.y - point.y;
					// With zero offset the stored bitmap is reused unchanged.
					if (x_off != 0 || y_off != 0) {
						reDrawBitmap(canvas, mapView, x_off, y_off);
					}
				} else {
					drawBitmap(mapView);
				}
				point = p;

				if (bitmap != null && !bitmap.isRecycled()) {
					canvas.drawBitmap(bitmap, 0, 0, null);
				}
				super.draw(canvas, mapView, shadow);
			}
		}
	}

	/**
	 * Returning true consumes every trackball event so it is not passed on.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event, MapView mapView) {
		return true;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {

		Projection projection = mapView.getProjection();
		Point point = projection.toPixels(p, null);
		boolean onTap = false;
		// Hit testing uses positions from the last render; points never rendered have a null point
		// and are skipped. The first point whose open ±TOUCH_RANGE box holds the tap wins.
		for (int i = 0; i < hotGeoPoints.length; i++) {
			if (hotGeoPoints[i].point != null) {
				if (point.x > hotGeoPoints[i].point.x - TOUCH_RANGE
						&& point.x < hotGeoPoints[i].point.x + TOUCH_RANGE
						&& point.y > hotGeoPoints[i].point.y - TOUCH_RANGE
						&& point.y < hotGeoPoints[i].point.y + TOUCH_RANGE) {
					showResult(hotGeoPoints[i]);
					onTap = true;
					break;
				}
			}
		}

		if (!onTap) {
			onTap = super.onTap(p, mapView);
		}

		return onTap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			down[0] = x;
			down[1] = y;
		} else if (action == MotionEvent.ACTION_UP) {
			if (Math.abs(down[0] - x) > MOVE_RANGE || Math.abs(down[1] - y) > MOVE_RANGE) {
				// Small drags add up until one would pass the allowance, MAX_DIS across or twice
				// that down. For example, with dis[0]=80, a 30 px horizontal drag exceeds
				// 100-80=20, so IndexMap.moveByLatLng is called and the totals restart.
				if (Math.abs(down[0] - x) <= MAX_DIS - dis[0] && Math.abs(down[1] - y) <= MAX_DIS * 2 - dis[1]) {
					dis[0] += Math.abs(down[0] - x);
					dis[1] += Math.abs(down[1] - y);
				} else {
					IndexMap.moveByLatLng();
					dis = new int[2];
				}
			}

			resetDraw();
		}
		return super.onTouchEvent(event, mapView);
	}

	/**
	 * Per-zoom divisor for the pixel scale; initDraw indexes values() by getZoomLevel, so the
	 * level must lie in 0..19.
	 */
	enum ZoomF {
		Zoom0(6F), Zoom1(6F), Zoom2(6F), Zoom3(6F), Zoom4(6F), Zoom5(4F), Zoom6(3F), Zoom7(2F), Zoom8(1F), Zoom9(1F), Zoom10(0.8F), Zoom11(0.5F), Zoom12(0.5F), Zoom13(
				0.2F), Zoom14(0.2F), Zoom15(0.5F), Zoom16(0.08F), Zoom17(0.08F), Zoom18(0.08F), Zoom19(0.08F);

		float f;

		private ZoomF(float f) {
			this.f = f;
		}

		public float getF() {
			return f;
		}
	}

	/**
	 * 显示城市新闻结果
	 */
	public void showResult(final HotGeoPoint hotGeoPoint) {
		// Fetches with getCityNews3 in the background. On success it stores the data and the
		// point's code, alias and heat in static fields of HotMapActivity before starting it, so
		// the activity can read them. On failure it toasts the server's info, or a fixed network
		// message when there is none.
		new JikeAsyncTask<ApiResult<ResultModel>>(this.context) {
			@Override
			protected ApiResult<ResultModel> doInBackground() {
				return Api.getCityNews3(hotGeoPoint.code, 1, 10);
			}

			@Override
			protected void onPostExec(ApiResult<ResultModel> result) {
				if (result != null && result.isSuccess()) {
					HotMapActivity.rm = result.data;
					HotMapActivity.code = hotGeoPoint.code;
					HotMapActivity.name = hotGeoPoint.alilas;
					HotMapActivity.temp = hotGeoPoint.hot;
					HotOverlay.this.context.startActivity(new Intent(HotOverlay.this.context, HotMapActivity.class));
				} else {
					if (result != null && result.info != null) {
						Toast.makeText(HotOverlay.this.context, result.info, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(HotOverlay.this.context, "检查网络异常", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.execute();
	}

	/**
	 * A GeoPoint that also carries display data; point is overwritten with its screen position on
	 * every render.
	 */
	public static class HotGeoPoint extends GeoPoint {
		public String name;
		public String alilas;
		public String code;
		public String parent_code;
		public int hot = 0;
		public Point point = null;
		public OverlayItem overlayItem = null;

		/**
		 * The latitude and longitude are truncated to int with no scaling, so callers must pass
		 * values already in E6 units.
		 */
		public HotGeoPoint(String name, String alilas, String code, String parent_code, double latitude, double longitude, int hot) {
			this(name, (int) latitude, (int) longitude, hot);
			this.alilas = alilas;
			this.code = code;
			this.parent_code = parent_code;
		}

		private HotGeoPoint(String name, int latitudeE6, int longitudeE6, int hot) {
			super(latitudeE6, longitudeE6);
			this.name = name;
			this.hot = hot;
			overlayItem = new OverlayItem(new GeoPoint(latitudeE6, longitudeE6), name, alilas);
		}

		public HotGeoPoint(String name, double latitude, double longitude, int hot) {
			// Degrees are scaled to E6 integers, e.g. 39.9 becomes 39900000.
			this(name, (int) (latitude * 1E6), (int) (longitude * 1E6), hot);
		}
	}

	/**
	 * Scale example: a longitude span of 1,000,000 E6 across 500 px at f=2 gives
	 * 1,000,000/(500*2)=1000. If allocation throws, isInitDraw stays false, so the next draw tries
	 * again.
	 */
	private void initDraw(MapView mapView) {
		point = null;

		int mapWidth = mapView.getWidth();
		int mapHeight = mapView.getHeight();

		Projection projection = mapView.getProjection();// 获取Projection

		paint.setStrokeWidth(4f);

		GeoPoint gp0 = projection.fromPixels(0, 0);
		GeoPoint gp1 = projection.fromPixels(mapWidth, mapHeight);

		int zoom = mapView.getZoomLevel();
		f = ZoomF.values()[zoom].getF();
		scaleX = (int) (Math.abs(gp0.getLongitudeE6() - gp1.getLongitudeE6()) / (mapWidth * f));
		scaleY = (int) (Math.abs(gp0.getLatitudeE6() - gp1.getLatitudeE6()) / (mapHeight * f));
		try {
			locBitmap = BitmapManager.decodeResource(context.getResources(), R.drawable.loc);
			bitmap_t = BitmapManager.createBitmap(mapWidth, mapHeight, Bitmap.Config.ARGB_8888);
			bitmap = BitmapManager.createBitmap(mapWidth, mapHeight, Bitmap.Config.ARGB_8888);
			isInitDraw = true;
		} catch (Throwable e) {
			e.printStackTrace();
			System.runFinalization();
			System.gc();
			isInitDraw = false;
		}
	}

	/**
	 * Makes the freshly composed buffer the displayed one and turns the old image into scratch.
	 */
	private void swapBitmap() {
		Bitmap bitmap_temp = bitmap;
		bitmap = bitmap_t;
		bitmap_t = bitmap_temp;
	}

	private void drawBitmap(MapView mapView) {
		// 用于进行地图坐标点的转换
		Projection projection = mapView.getProjection();

		int mapWidth = mapView.getWidth();// 获取地图的宽度
		int mapHeight = mapView.getHeight();// 获取地图的高度

		Canvas canvas = new Canvas(bitmap);

		points = new int[hotGeoPoints.length][2];// 转换后的屏幕坐标（x，y）
		for (int i = 0; i < hotGeoPoints.length; i++) {
			hotGeoPoints[i].point = projection.toPixels(hotGeoPoints[i], null);
			points[i][0] = hotGeoPoints[i].point.x;
			points[i][1] = hotGeoPoints[i].point.y;
		}

		if (showHot) {
			// Samples every 4th pixel. With the stroke width of 4 set in initDraw, the four points
			// that innerDraw draws at offsets 0 and 2 cover each 4-pixel cell.
			int step = 4;
			for (int p_x = 0; p_x < mapWidth; p_x = p_x + step)
				for (int p_y = 0; p_y < mapHeight; p_y = p_y + step) {
					innerDraw(canvas, paint, p_x, p_y, points);
				}
		}

		if (showName) {
			drawText(canvas);
		}

		// 用来显示当前点
		for (int i = 0; i < points.length; i++) {
			float density = 1.0f;
			try {
				density = context.getResources().getDisplayMetrics().density;
			} catch (Throwable e) {
				throw e;
			}
			if (density == 0.0f) {
				density = 1.0f;
			}
			if (showHot) {
				// A point whose heat is below 10 gets a small translucent circle beside its
				// marker.
				if (hotGeoPoints[i].hot < MIN_HOT + 10) {
					int color_temp = paint.getColor();
					paint.setColor(0x6600FA2A);
					canvas.drawCircle(points[i][0] - 3, points[i][1] + 3, 6, paint);
					paint.setColor(color_temp);
				}
			}
			// The marker is drawn 10 px left of the point and 24 density-scaled pixels above it.
			canvas.drawBitmap(locBitmap, points[i][0] - 10, points[i][1] - 24 * density, null);
		}

	}

	private void reDrawBitmap(Canvas cvs, MapView mapView, int x_off, int y_off) {
		try {
			bitmap_t.eraseColor(Color.TRANSPARENT);

			// This canvas stays bound to the object that becomes the displayed bitmap after
			// swapBitmap, so everything drawn below lands on the shown image.
			Canvas canvas = new Canvas(bitmap_t);

			canvas.drawBitmap(bitmap, x_off, y_off, null);

			swapBitmap();

			// 用于进行地图坐标点的转换
			Projection projection = mapView.getProjection();

			points = new int[hotGeoPoints.length][2];// 转换后的屏幕坐标（x，y）
			for (int i = 0; i < hotGeoPoints.length; i++) {
				hotGeoPoints[i].point = projection.toPixels(hotGeoPoints[i], null);
				points[i][0] = hotGeoPoints[i].point.x;
				points[i][1] = hotGeoPoints[i].point.y;
			}

			if (showHot) {
				// Only the strips uncovered by the shift need new heat; labels and markers are
				// then drawn again at their new positions.
				drawHot(canvas, mapView, x_off, y_off);
			}

			if (showName) {
				drawText(canvas);
			}

			// 用来显示当前点
			for (int i = 0; i < points.length; i++) {
				float density = 1.0f;
				try {
					density = context.getResources().getDisplayMetrics().density;
				} catch (Throwable e) {
					throw e;
				}
				if (density == 0.0f) {
					density = 1.0f;
				}
				if (showHot) {
					if (hotGeoPoints[i].hot < MIN_HOT + 10) {
						int color_temp = paint.getColor();
						paint.setColor(0x6600FA2A);
						canvas.drawCircle(points[i][0] - 3, points[i][1] + 3, 6, paint);
						paint.setColor(color_temp);
					}
				}
				canvas.drawBitmap(locBitmap, points[i][0] - 10, points[i][1] - 24 * density, null);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			System.gc();
		}
	}

	/**
	 * Picks the two uncovered strips from the signs of the offsets. For x_off=8 and y_off=-12,
	 * columns 0..7 are filled at full height, then rows from mapHeight-12 down are filled for the
	 * remaining columns.
	 */
	private void drawHot(Canvas canvas, MapView mapView, int x_off, int y_off) {
		int mapWidth = mapView.getWidth();
		int mapHeight = mapView.getHeight();

		int step = 4;
		if (x_off >= 0 && y_off >= 0) {// 00
			for (int p_x = 0; p_x < x_off; p_x = p_x + step)
				for (int p_y = 0; p_y < mapHeight; p_y = p_y + step) {
					innerDraw(canvas, paint, p_x, p_y, points);
				}

			for (int p_x = x_off; p_x < mapWidth; p_x = p_x + step)
				for (int p_y = 0; p_y < y_off; p_y = p_y + step) {
					innerDraw(canvas, paint, p_x, p_y, points);
				}

		} else if (x_off >= 0 && y_off < 0) {// 0-

			for (int p_x = 0; p_x < x_off; p_x = p_x + step)
				for (int p_y = 0; p_y < mapHeight; p_y = p_y + step) {
					innerDraw(canvas, paint, p_x, p_y, points);
				}

			for (int p_x = x_off; p_x < mapWidth; p_x = p_x + step)
				for (int p_y = mapHeight + y_off; p_y < mapHeight; p_y = p_y + step) {
					innerDraw(canvas, paint, p_x, p_y, points);
				}

		} else if (x_off < 0 && y_off >= 0) {// -0

			for (int p_x = mapWidth + x_off; p_x < mapWidth; p_x = p_x + step)
				for (int p_y = 0; p_y < mapHeight; p_y = p_y + step) {
					innerDraw(canvas, paint, p_x, p_y, points);
				}

			for (int p_x = 0; p_x < mapWidth + x_off; p_x = p_x + step)
				for (int p_y = 0; p_y < y_off; p_y = p_y + step) {
					innerDraw(canvas, paint, p_x, p_y, points);
				}

		} else if (x_off < 0 && y_off < 0) {// --

			for (int p_x = mapWidth + x_off; p_x < mapWidth; p_x = p_x + step)
				for (int p_y = 0; p_y < mapHeight; p_y = p_y + step) {
					innerDraw(canvas, paint, p_x, p_y, points);
				}

			for (int p_x = 0; p_x < mapWidth + x_off; p_x = p_x + step)
				for (int p_y = mapHeight + y_off; p_y < mapHeight; p_y = p_y + step) {
					innerDraw(canvas, paint, p_x, p_y, points);
				}

		}
	}

	/**
	 * Heat at a sample pixel is the largest value of hot minus distance over all points, counted
	 * only within a radius equal to the point's hot. For example, with hot 60, a pixel offset of
	 * (30,40) and scale 1000, disX=3 and disY=4, so dis=5 and the heat is 55. A result of zero
	 * draws nothing.
	 */
	private void innerDraw(Canvas canvas, Paint paint, int p_x, int p_y, int[][] xy) {
		int hot = MIN_HOT;
		int i_hot;

		for (int i = 0, size = hotGeoPoints.length; i < size; i++) {

			i_hot = hotGeoPoints[i].hot;

			int disX = (p_x - xy[i][0]) * scaleX / 10000;
			int disY = (p_y - xy[i][1]) * scaleY / 10000;
			int dis = (int) Math.hypot(disX, disY);

			if (dis < 100 * i_hot / MAX_HOT) {// 相距球半径范围内
				int _hot = i_hot - dis * 100 / MAX_HOT;
				if (_hot > hot) {
					hot = _hot;
				}
			}
		}

		// Clamped so it can serve as an index into hotColor.
		if (hot > MAX_HOT) {
			hot = MAX_HOT;
		}

		if (hot != MIN_HOT) {
			paint.setColor(HotOverlay.hotColor[hot]);
			canvas.drawPoints(new float[] { p_x, p_y, p_x, p_y + 2, p_x + 2, p_y, p_x + 2, p_y + 2 }, paint);
		}

	}

	// 显示label 文字
	private void drawText(Canvas canvas) {
		paint.setTextSize(15);
		paint.setShadowLayer(0.1f, 1, 1, Color.BLACK);
		// The label colour steps at heat above 70 and above 40, and the text sits 20
		// density-scaled pixels below the point.
		for (int i = 0; i < points.length; i++) {
			float density = 1.0f;
			try {
				density = context.getResources().getDisplayMetrics().density;
			} catch (Throwable e) {
				throw e;
			}
			if (density == 0.0f) {
				density = 1.0f;
			}
			if (hotGeoPoints[i].hot > 70) {
				paint.setColor(0xFF5691FD);
			} else if (hotGeoPoints[i].hot > 40) {
				paint.setColor(0xFF9D56FD);
			} else {
				paint.setColor(0xFF7676D3);
			}
			canvas.drawText(hotGeoPoints[i].alilas, points[i][0], points[i][1] + 20 * density, paint);
		}
		// Clears the shadow on the shared paint so later heat points and circles are drawn without
		// it.
		paint.setShadowLayer(0, 0, 0, 0);
	}

	public void onDestroy() {
	}

	/**
	 * Forces initDraw on the next draw, which reallocates the bitmaps and recomputes the scale;
	 * the draw after that renders in full because point is null.
	 */
	public void resetDraw() {
		point = null;
		isInitDraw = false;
	}
}
