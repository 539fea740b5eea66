/*
 * Lets the user pick several photos from the media store and returns them to the caller. onCreate
 * reads the limit, sets up the grid and the done button, and starts loadImages. loadImages queries
 * the store on a worker thread and swaps the list in on the main thread. toggle keeps mSelected in
 * tap order and within the limit, and updates the tapped checkbox and the counter. The done button
 * returns mSelected as the "images" extra with RESULT_OK. Leaving any other way sets no result.
 */
package org.obrovo.app.imagelib.widget;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolio.wts.R;
import com.fenvolio.wts.util.MyToast;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.obrovo.app.imagelib.entity.ImageBean;
import org.obrovo.app.imagelib.tools.Config;

/**
 * 图片多选：列出手机里的图片，最多选 limit 张，"完成" 把选中的图片（按选择顺序）放在 "images" 里返回
 */
public class PicSelectActivity extends Activity {

    /**
     * Replaced as a whole once the query finishes and never edited in place, so the adapter sees
     * either the empty list or the full result.
     */
    private List<ImageBean> mImages = new ArrayList<ImageBean>();
    /**
     * Declared as an ArrayList so it can go into the Intent as a Serializable extra.
     */
    private ArrayList<ImageBean> mSelected = new ArrayList<ImageBean>();
    private int mLimit;
    private TextView mCount;
    private PicAdapter mAdapter;
    private FinalBitmap mFinalBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_select);
        mLimit = readLimit();
        mFinalBitmap = FinalBitmap.create(this);
        mCount = findViewById(R.id.pic_select_count);
        GridView grid = findViewById(R.id.pic_select_grid);
        mAdapter = new PicAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the row's own checkbox so toggle can update it without refreshing the
                // whole grid.
                toggle(mImages.get(position), view.findViewById(R.id.pic_item_check));
            }
        });
        findViewById(R.id.pic_select_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("images", mSelected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Shows "0/limit" at once, before any image has loaded.
        updateCount();
        loadImages();
    }

    /**
     * "UP_TP" 为正整数时用它，否则用 Config 的设置
     */
    private int readLimit() {
        // Example: "3" or " 3 " gives 3; "0", "-2", "abc" or a missing extra fall back to
        // Config.getLimit().
        String upTp = getIntent().getStringExtra("UP_TP");
        if (upTp != null) {
            try {
                int n = Integer.parseInt(upTp.trim());
                if (n > 0) {
                    return n;
                }
            } catch (NumberFormatException e) {
                // 不是数字，用默认值
            }
        }
        return Config.getLimit();
    }

    /**
     * 在工作线程查询媒体库，结果回到主线程显示
     */
    private void loadImages() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageBean> images = new ArrayList<ImageBean>();
                // Newest first by date added; the two columns are read in this order through
                // getString(0) and getString(1).
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME},
                        null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                // A null cursor leaves the list empty, but the post below still runs.
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            ImageBean bean = new ImageBean();
                            bean.path = cursor.getString(0);
                            bean.displayName = cursor.getString(1);
                            images.add(bean);
                        }
                    } finally {
                        cursor.close();
                    }
                }
                // The adapter may only be touched on the main thread, so the finished list is
                // handed over through a main-looper Handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mImages = images;
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private void toggle(ImageBean bean, CheckBox check) {
        // ImageBean does not override equals, so this checks identity; every tap reaches the same
        // object in mImages, so a second tap finds and removes it.
        if (mSelected.contains(bean)) {
            mSelected.remove(bean);
        } else if (mSelected.size() >= mLimit) {
            MyToast.getInstance().showText("最多选择" + mLimit + "张", Toast.LENGTH_SHORT);
        } else {
            mSelected.add(bean);
        }
        // Set from the list instead of flipped, so a refused pick leaves the box unchecked.
        check.setChecked(mSelected.contains(bean));
        updateCount();
    }

    private void updateCount() {
        mCount.setText(mSelected.size() + "/" + mLimit);
    }

    private class PicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.pic_select_item, parent, false);
            }
            ImageBean bean = mImages.get(position);
            ImageView img = convertView.findViewById(R.id.pic_item_img);
            CheckBox check = convertView.findViewById(R.id.pic_item_check);
            // Recycled rows get their check state reset from mSelected, so a row never keeps the
            // previous image's tick.
            mFinalBitmap.display(img, "file://" + bean.path);
            check.setChecked(mSelected.contains(bean));
            return convertView;
        }
    }
}
