/*
 * Lets the user pick up to nine images, shown as thumbnails in a grid that always ends with an add
 * tile. Tapping the add tile opens PicSelectActivity; the images it returns are processed by
 * AsyncLoadedPhoto in the background, where each non-GIF image is compressed to a temporary path
 * and given a thumbnail. The thumbnail and its image are added on the UI thread to the adapter and
 * to selectPathList together, so grid position i matches list entry i. Tapping a thumbnail opens
 * ShowPictureAvtivity with the chosen paths, and its delete button removes the entry from both
 * lists. onCreate builds the views, then the grid with its add tile, then the list and the
 * selection limit.
 */
package com.fenvolio.wts.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenvolio.wts.R;
import com.fenvolio.wts.content.Constants;
import com.fenvolio.wts.http.HttpCallBack;
import com.fenvolio.wts.util.FileUtils;
import com.fenvolio.wts.util.PictureUtil;
import com.fenvolio.wts.util.StringUtils;
import com.fenvolio.wts.view.HeaderTitleLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.obrovo.app.imagelib.entity.ImageBean;
import org.obrovo.app.imagelib.tools.Config;
import org.obrovo.app.imagelib.widget.PicSelectActivity;

/**
 * @类说明: 发布文章
 */
public class PublishedActivity extends BaseAbstractActivity implements HttpCallBack{
	private HeaderTitleLayout titleBar; 
	Handler handler = new Handler(){
			public void handleMessage(Message msg) {
			}
	};

	/**
	 * The request code for PicSelectActivity, matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE_SELECT_PICTURE = 0x129;
	/**
	 * Images chosen so far, in grid order without the add tile; created in initPageData before any
	 * picker result can arrive.
	 */
	private List<ImageBean> selectPathList;  
	
	private GridView picGridView;
	private PicGridViewAdapter picAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_published);
		initView();
		initPicGridView();
		initPageData();
	}
	
	private void initView(){
		titleBar = findViewById(R.id.title_bar);
		picGridView = findViewById(R.id.gridView);
		
		titleBar.setLeftIcon(R.drawable.back);
		titleBar.setRightIcon(R.drawable.submit_essay);
		titleBar.setTitle("添加图片");
		titleBar.setRightOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		titleBar.setLeftOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PublishedActivity.this.finish();
				
			}
		});
	}
	
	private void uploadPictures(){//待实现，发布文章
		if(selectPathList.size() >0){
			for(int i=0;i<selectPathList.size();i++){
			}
		}
		
	}
	
	private void initPicGridView(){
		picAdapter = new PicGridViewAdapter(PublishedActivity.this);
		picGridView.setAdapter(picAdapter);
		picGridView.setSelector(R.drawable.transparent);
		
		// This add tile is the grid's first entry, and addPhoto inserts every later bitmap before
		// the last entry, so the tile stays at the end.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.add_pic_add);
		// 200 by 200 matches the size of the photo thumbnails made in AsyncLoadedPhoto.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);//改尺寸200后要减小内存 
		picAdapter.addPhoto(bitmap); 
		
		picAdapter.notifyDataSetChanged();
	}
	
	private void initPageData(){

		selectPathList = new ArrayList<ImageBean>();
		// Caps the picker at nine images; the add tile's click handler lowers the cap by the
		// number already chosen.
		Config.setLimit(9);
	}
	
	
	@Override
	public void httpCallBack(int requestId, int responseCode, String returnStr) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled picker returns another result code and changes nothing.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
				case REQUEST_CODE_SELECT_PICTURE:{
					// The task sets tempPath on these ImageBean objects and adds each one to
					// selectPathList together with its thumbnail.
					List<ImageBean> imgs = (List<ImageBean>)data.getSerializableExtra("images");  
					new AsyncLoadedPhoto(imgs).execute(); 
				}
					break;
				default:
					break;
			}
		}
	}
	
	/** 
	 * 点击选择图片异步加载图片。
	 *
	 */ 
	class AsyncLoadedPhoto extends AsyncTask<Object, Object, Object>{
		List<ImageBean> data;
		
		AsyncLoadedPhoto(List<ImageBean> images){
			data = images;
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			// The try covers the whole loop, so an exception stops the remaining images.
			// Thumbnails already published stay in the grid with their images.
			try{
				for(int i=0;i<data.size();i++){
					ImageBean img = data.get(i);
					//如果是GIF，则不做压缩
					if(img.path.toLowerCase().endsWith(".gif")){
						img.tempPath = img.path;
					}else{
						if(StringUtils.isNotEmpty(img.displayName)){
							// Other images get a temporary file named after displayName, or a
							// random six-character name with ".jpg", and are shrunk to fit 640 by
							// 960 into that file.
							img.tempPath = Constants.PIC_TEMP_PATH+img.displayName;
						}else{
							img.tempPath = Constants.PIC_TEMP_PATH+FileUtils.getInstance().genRandomStr(6)+".jpg";
						}
						PictureUtil.getSmallBitmap(img.path, img.tempPath, 640, 960); 
					}
					// Thumbnails are always made from the original file, and an image without a
					// thumbnail adds no grid entry and is not kept.
					Bitmap bitmap = PictureUtil.getImageThumbnail(img.path, 200, 200);
					if(bitmap != null){
						publishProgress(img, bitmap);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		public void onProgressUpdate(Object... value) {
			// Runs on the UI thread, where the adapter can be changed. The image and its thumbnail
			// go in together, so grid position i stays entry i of selectPathList.
			selectPathList.add((ImageBean) value[0]);//多选选择框式加载.
			picAdapter.addPhoto((Bitmap) value[1]); 
			picAdapter.notifyDataSetChanged();
		}
		
		@Override
		protected void onPostExecute(Object result) {   
			setProgressBarIndeterminateVisibility(false);
		} 
		  
	}
	
	public class BitmapAndPath implements Serializable { private static final long serialVersionUID = 1L; 
	public Bitmap bitmap; public String path; 
	}
	
	class PicGridViewAdapter extends BaseAdapter{
		private Context mContext;
		/**
		 * Thumbnails in grid order, with the add tile always last.
		 */
		private List<Bitmap> imgs = new ArrayList<Bitmap>();
		

		public PicGridViewAdapter(Context context) {
			mContext = context;
		}
		
		public void addPhoto(Bitmap bitmap){
			// Example: with 8 photos and the tile, size 9 still accepts one more, making 10
			// entries; at size 10 further bitmaps are dropped.
			if(imgs.size() <= 9){
				// Inserting before the last entry keeps the add tile at the end: [tile] plus A
				// gives [A, tile].
				int insertIndex = (imgs.size() -1);
				if(insertIndex < 0) insertIndex = 0;
				imgs.add(insertIndex, bitmap);
			}
		}

		public void removePhoto(int index){
			// Removes the same index from both lists, which relies on thumbnails and images being
			// added and removed in pairs.
			imgs.remove(index);
			selectPathList.remove(index);
		}

		public void removeAllPhoto(){
			imgs.clear(); 
		}
		
		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public Object getItem(int position) {
			return imgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			// Rows are recycled through the ViewHolder stored as the view's tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.published_pic_item, null);
				viewHolder.imageView = convertView.findViewById(R.id.item_img);
				viewHolder.imageBtn = convertView.findViewById(R.id.item_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			Bitmap bitmap = imgs.get(position);
			
			viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);/*控制图片显示大小*/
			viewHolder.imageView.setImageBitmap(bitmap);
			// The listeners are rebound on every call because a recycled row can now stand for a
			// different position.
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The last position is the add tile. Example: 3 photos plus the tile make 4
					// entries, so the picker's limit becomes 9 - 4 + 1 = 6.
					if(position==imgs.size()-1){
						Config.setLimit(9-imgs.size()+1);
						if(selectPathList.size() >=9){
							Toast.makeText(mContext, "最多选择9张！", Toast.LENGTH_SHORT).show();
						}else{
							Intent mIntent = new Intent(PublishedActivity.this, PicSelectActivity.class);  
							PublishedActivity.this.startActivityForResult(mIntent, REQUEST_CODE_SELECT_PICTURE);  
						}
					}else{
						// Builds text such as {pics:"a.jpg,b.jpg,",index:1,url:0}, where each path
						// is followed by a comma and index is the tapped position.
						StringBuilder pics_json = new StringBuilder();
						pics_json.append("{pics:\"");
						for(ImageBean img:selectPathList){
							pics_json.append(img.path).append(",");
						}
						pics_json.append("\",index:").append(position).append(",url:0");
						pics_json.append("}");							
						Intent mIntent = new Intent(PublishedActivity.this, ShowPictureAvtivity.class);
						mIntent.putExtra("PICS_JSON", pics_json.toString());
						PublishedActivity.super.startActivity(mIntent);
						PublishedActivity.this.overridePendingTransition(R.anim.zoom_in,R.anim.alpha_out);
					}
					
				}
			});
			
			// The add tile gets no delete button, so removePhoto never drops the tile.
			if(position == imgs.size()-1){
				viewHolder.imageBtn.setVisibility(View.GONE);
			}else{
				viewHolder.imageBtn.setVisibility(View.VISIBLE);
			}
			// Position 9 holds the add tile only when nine photos are already in the grid, and
			// hiding it there stops further adds.
			if(position == 9){
				viewHolder.imageView.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.imageView.setVisibility(View.VISIBLE);
			}
			
			viewHolder.imageBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The entry is removed first and the grid redrawn afterwards, so positions
					// shift down by one.
					removePhoto(position);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	    
	}
	
	/**
	 * Caches a row's image and delete button so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public ImageView  imageView;
		public ImageButton imageBtn;
	}

}
