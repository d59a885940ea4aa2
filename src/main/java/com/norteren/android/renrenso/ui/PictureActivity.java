/*
 * Shows a swipeable gallery of up to six pictures whose URLs are placed in the static imgUrl
 * before the activity starts, with a row of dot indicators and left and right arrow hints.
 * onCreate builds the dots and the gallery's item maps from imgUrl, and both are capped at size,
 * so gallery positions and dot indexes line up. Each gallery selection then recolours the dots and
 * shows or hides the arrows according to whether more pictures lie on either side.
 */
package com.norteren.android.renrenso.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norteren.android.renrenso.R;
import com.norteren.jikenews.adapter.PicAdapter;
import com.norteren.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private Button returnBtn = null;

    private RelativeLayout titleMain = null;

    private Gallery imageSwitcher = null;

    private List<Map<String, Object>> list;

    private PicAdapter picAdapter;

    private LinearLayout pointContainer = null;

    /**
     * One dot per displayed picture, at most size entries, built by creatPointTurner.
     */
    private ImageView[] imgs = null;

    /**
     * Position of the dot currently drawn red; onItemSelected resets that dot before marking the
     * new one.
     */
    private int index = 0;

    /**
     * 显示的图片url
     */
    public static String[] imgUrl;

    private ImageView left;
    private ImageView right;

    /**
     * Cap shared by the dot row and the gallery list, so neither holds more than six entries.
     */
    int size = 6;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.picture2);

        returnBtn = (Button) this.findViewById(R.id.picture_return_btn);
        returnBtn.setOnClickListener(this);

        left = (ImageView) findViewById(R.id.left1);
        right = (ImageView) findViewById(R.id.right1);
        titleMain = (RelativeLayout) findViewById(R.id.picture_head);
        onChangeSkin();
        pointContainer = (LinearLayout) findViewById(R.id.pic_point);
        // imgUrl must be assigned before this activity starts, because its length is read here.
        creatPointTurner(imgUrl.length);
        // The gallery opens on the first item, so there is nothing to the left. With a single
        // image, or none, there is nothing to the right either.
        left.setVisibility(View.INVISIBLE);
        if (imgUrl.length <= 1) {
            right.setVisibility(View.INVISIBLE);
        }

        imageSwitcher = (Gallery) this.findViewById(R.id.switcher);
        imageSwitcher.setOnItemSelectedListener(this);

        createPictureList();
    }

    /**
     * Adds min(count, size) yellow dots and turns the first one red. For example, count 9 gives
     * six dots with dot 0 red, while count 0 gives an empty array and no red dot.
     */
    private void creatPointTurner(int count) {
        // 实例化小图标的集合，最多显示size个
        imgs = new ImageView[Math.min(count, size)];

        //遍历整个集合
        for (int i = 0; i < count && i < size; i++) {
            imgs[i] = new ImageView(this);
            imgs[i].setBackgroundResource(R.drawable.point_ye);
            pointContainer.addView(imgs[i]);
        }
        if (imgs.length > 0) {
            imgs[0].setBackgroundResource(R.drawable.point_red);
        }
    }

    private void onChangeSkin() {
        if (Utils.isNightModel(this)) {
            titleMain.setBackgroundResource(R.drawable.index_title_bg_night);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 由图片url创建图片列表
     *
     */
    private void createPictureList() {
        list = new ArrayList<Map<String, Object>>();
        // With no URLs the gallery still gets one placeholder item with an empty image and the
        // no-picture title, so it has one item to show.
        if (imgUrl.length <= 0) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("pic_img", "");
            map.put("pic_title", "无图片");
            list.add(map);
        }
        // Only the first size URLs become items, which matches the dot count made by
        // creatPointTurner.
        for (int i = 0; i < imgUrl.length && i < size; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("pic_img", imgUrl[i]);
            map.put("pic_title", "");
            list.add(map);
        }
        picAdapter = new PicAdapter(this, list, R.layout.picture_item, new String[]{"pic_img", "pic_title"},
                new int[]{R.id.pic_img, R.id.pic_title});
        imageSwitcher.setAdapter(picAdapter);
    }

    /**
     * 监听
     *
     * @param view
     */
    public void onClick(View view) {
        if (this.returnBtn == view) {
            finish();
        }
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        try {
            // The old dot is reset before the new one is marked, and then index follows the
            // selection.
            imgs[index].setBackgroundResource(R.drawable.point_ye);
            imgs[position].setBackgroundResource(R.drawable.point_red);
            index = position;
            // Arrow cases, traced with four dots: position 0 hides left and shows right, 1 or 2
            // shows both, and 3 shows left and hides right. A single dot hides both.
            if (imgs.length - 1 > index && index == 0) {
                left.setVisibility(View.INVISIBLE);
                right.setVisibility(View.VISIBLE);
            } else if (index > 0 && index < imgs.length - 1) {
                left.setVisibility(View.VISIBLE);
                right.setVisibility(View.VISIBLE);
            } else if (imgs.length == 1) {
                left.setVisibility(View.INVISIBLE);
                right.setVisibility(View.INVISIBLE);
            } else if (index > 0 && index == imgs.length - 1) {
                left.setVisibility(View.VISIBLE);
                right.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
}
