/*
 * Shows a swipeable gallery of images passed as a JSON string in the "PICS_JSON" intent extra. The
 * JSON holds a comma-separated "pics" list, a starting "index" and a "url" flag. onCreate closes
 * the screen at once when the extra is empty; otherwise it creates the image loader and request
 * helper, then initView parses the JSON, fills mImageUrls and attaches ImagePagerAdapter, which
 * builds each page from that list. onPageSelected keeps currentPage and the "n/total" counter in
 * step, and the "more" sheet's save option downloads the URL at currentPage into
 * Constants.PIC_PATH through VolleyRequest. Tapping the pager, an image or a loading overlay calls
 * finish, which adds the alpha_in / zoom_out transition.
 */
package com.fenvolio.wts.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolio.wts.R;
import com.fenvolio.wts.content.Constants;
import com.fenvolio.wts.http.HttpCallBack;
import com.fenvolio.wts.http.ResponseStatus;
import com.fenvolio.wts.http.VolleyRequest;
import com.fenvolio.wts.util.FileUtils;
import com.fenvolio.wts.util.MyToast;
import com.fenvolio.wts.util.StringUtils;
import com.fenvolio.wts.view.ActionSheetDialog;
import com.fenvolio.wts.view.ViewPagerFixed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 展示图片
 */
public class ShowPictureAvtivity extends Activity implements
        ViewPager.OnPageChangeListener {
    private ViewPagerFixed mViewPager;
    private TextView mTextView;
    private FinalBitmap fbm;
    private Button mMoreButton;
    private String picsJson;
    private String mUrl;
    /**
     * Image paths or URLs split from "pics" with empty entries removed; the adapter reads its
     * count and each page's source from this list, so it must be filled before the adapter is set.
     */
    private List<String> mImageUrls = new ArrayList<String>();
    private ImagePagerAdapter myPageAdapter;
    /**
     * Index of the selected page, written only by onPageSelected and read by the save option to
     * pick the URL.
     */
    private int currentPage = 0;
    private VolleyRequest volleyRequest;

    /**
     * Tags the download request so the callback handles only responses for this code.
     */
    private final static int REQUEST_CODE_DOWNLOAD_IMAGE = 1123;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picsJson = getIntent().getStringExtra("PICS_JSON");//获取传递过来的参数
        // With no extra the activity finishes before setContentView, so no views or adapter are
        // built.
        if (StringUtils.isEmpty(picsJson)) {
            this.finish();
            return;
        }
        fbm = FinalBitmap.create(this);
        volleyRequest = new VolleyRequest(this);
        initView();

    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so that every close path in this class (the pager click, an
        // image tap, a spinner click) leaves with the same animation.
        overridePendingTransition(R.anim.alpha_in, R.anim.zoom_out);
    }

    protected void initView() {
        setContentView(R.layout.activity_show_picture);

        mViewPager = findViewById(R.id.view_pager);//展示图片的控件
        mViewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTextView = findViewById(R.id.pic_num);
        mMoreButton = findViewById(R.id.more_btn);

        // The listener is added before the adapter and start page are set.
        mViewPager.addOnPageChangeListener(this);
        try {
            // Expected shape, e.g. {"pics":"a.jpg,,b.jpg","index":"1","url":"..."}; a missing key
            // throws JSONException, which skips the adapter setup and leaves the pager empty.
            JSONObject jsonObject = new JSONObject(picsJson);
            String pics = jsonObject.getString("pics");
            String index = jsonObject.getString("index");
            mUrl = jsonObject.getString("url");

            // Example: "a.jpg,,b.jpg" splits to ["a.jpg","","b.jpg"]; the loop removes the empty
            // entry and steps i back so the element shifted into that slot is also checked,
            // leaving 2 URLs.
            mImageUrls = new ArrayList<String>(Arrays.asList(pics.split(",")));
            for (int i = 0; i < mImageUrls.size(); i++) {
                if (StringUtils.isEmpty(mImageUrls.get(i))) {
                    mImageUrls.remove(i);
                    i--;
                }
            }
            if ("0".equals(mUrl)) {//如果url为0，不显示更多按钮
                mMoreButton.setVisibility(View.GONE);
            }
            myPageAdapter = new ImagePagerAdapter();
            mViewPager.setAdapter(myPageAdapter);
            // index must be a decimal integer string and counts positions after empty entries were
            // removed; for index "1" with 3 images the counter reads "2/3".
            mViewPager.setCurrentItem(Integer.valueOf(index));
            mTextView.setText(((Integer.valueOf(index)) + 1) + "/" + mImageUrls.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This listener is attached even when JSON parsing failed, since it comes after the catch.
        mMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionSheetDialog.stopDialog();
                // TreeMap orders the sheet's options by their label; only the save option is added
                // here.
                Map<String, View.OnClickListener> changeMap = new TreeMap<String, View.OnClickListener>();
                changeMap.put("保存到手机", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionSheetDialog.stopDialog();
                        // The bounds check also covers an empty list: currentPage 0 with size 0
                        // shows the failure toast.
                        if (currentPage < mImageUrls.size()) {
                            String url = mImageUrls.get(currentPage);
                            if (StringUtils.isNotEmpty(url)) {
                                // This resolves to the one-argument overload, which downloads by
                                // URL rather than saving the shown bitmap.
                                downloadImage(mImageUrls.get(currentPage));
                            } else {
                                MyToast.getInstance().showText("保存图片失败，图片不存在！", Toast.LENGTH_SHORT);
                            }
                        } else {
                            MyToast.getInstance().showText("保存图片失败！！", Toast.LENGTH_SHORT);
                        }
                    }
                });
                ActionSheetDialog.startDialog(ShowPictureAvtivity.this, changeMap, null);
            }
        });
    }

    /**
     * Creates one page per entry of mImageUrls when the ViewPager asks for it, and removes it when
     * the page is dropped.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        public Map<Integer, PhotoView> viewMap = new HashMap<Integer, PhotoView>();

        public ImagePagerAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return mImageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The layout is inflated without attaching; it is added to the container manually at
            // index 0 further down.
            View imageLayout = inflater.inflate(R.layout.growth_record_gallery, container, false);
            PhotoView touchView = imageLayout.findViewById(R.id.touch_view);
            final FrameLayout spinner = imageLayout.findViewById(R.id.loading_layout);
            // Taps on the zoomable image and on the loading overlay both close the viewer.
            touchView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View view, float x, float y) {
                    finish();
                }
            });
            spinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });


            String uri = "";
            if ("0".equals(mUrl)) {//url==0表示本地图片
                uri = "file://" + mImageUrls.get(position);
            } else {//不为0表示网络图片
                uri = mImageUrls.get(position);
            }
            // The loading overlay is stored as the view's tag before display starts.
            touchView.setTag(spinner);
            fbm.display(touchView, uri);
            ((ViewPager) container).addView(imageLayout, 0);
            // The inflated layout is the page key; isViewFromObject matches it against the page
            // view.
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The counter uses the adapter's count; for position 0 of 3 it reads "1/3".
        currentPage = position;
        mTextView.setText((position + 1) + "/" + myPageAdapter.getCount());
    }

    public void downloadImage(String uri, ImageView touchView) {

        if (uri != null) {
            String fileName = null;
            String[] segments = uri.split("/");
            if (segments.length > 0) {
                // The dot is escaped because split takes a regular expression.
                String[] nameParts = segments[segments.length - 1].split("\\.");
                if (nameParts.length > 0) fileName = nameParts[0];
            }

            if (fileName != null) {
                File destDir = new File(Constants.PIC_PATH);
                if (!destDir.exists()) {

                    destDir.mkdirs();
                }
                File picFile = new File(Constants.PIC_PATH, fileName + ".png");
                // An existing file is never overwritten; the method toasts and returns.
                if (picFile.exists()) {
                    Toast.makeText(this, "图片已经存在", Toast.LENGTH_SHORT).show();
                    return;

                } else {
                    try {
                        picFile.createNewFile();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                // The shown drawable must be a BitmapDrawable for the cast; a null drawable falls
                // through to the failure toast.
                Drawable drawable = touchView.getDrawable();
                if (drawable != null) {
                    BitmapDrawable bd = (BitmapDrawable) drawable;
                    Bitmap bitmap = bd.getBitmap();
                    try {
                        FileOutputStream out = new FileOutputStream(picFile);
                        // PNG is lossless, so the quality value 100 has no effect on the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                        Toast.makeText(this, "图片已保存到" + Constants.PIC_PATH, Toast.LENGTH_SHORT).show();
                        // Returning here skips the failure toast below.
                        return;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached when uri is null, no file name is found, the drawable is null, or the write
        // throws.
        Toast.makeText(this, "图片保存失败！", Toast.LENGTH_SHORT).show();
    }

    /**
     * The save button uses this. It downloads the url to PIC_PATH plus the name from FileUtils.
     * Download start and progress show nothing, success reports it, and any other status reports
     * failure.
     */
    private void downloadImage(String url) {
        String savePath = Constants.PIC_PATH + FileUtils.getInstance().getDownloadName(url);
        volleyRequest.downloadFile(REQUEST_CODE_DOWNLOAD_IMAGE, new HttpCallBack() {
            @Override
            public void httpCallBack(int requestCode, int status, String content) {
                if (requestCode == REQUEST_CODE_DOWNLOAD_IMAGE) {
                    switch (status) {
                        case ResponseStatus.STATUS_DOWNLOAD_START:
                            break;
                        case ResponseStatus.STATUS_DOWNLOAD_ING:
                            break;
                        // Start and progress statuses are ignored; only success and other statuses
                        // show a toast.
                        case ResponseStatus.STATUS_DOWNLOAD_SUCCESS:
                            MyToast.getInstance().showText("图片已保存到" + Constants.PIC_PATH, Toast.LENGTH_SHORT);
                            break;
                        default:
                            MyToast.getInstance().showText("图片保存失败！", Toast.LENGTH_SHORT);
                            break;
                    }
                }
            }
        }, url, savePath);
    }
}
