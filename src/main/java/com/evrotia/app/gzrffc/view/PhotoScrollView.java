/*
 * Shows a three-column photo wall inside a ScrollView, fetching pages of photo records with Volley
 * and loading each thumbnail through the shared image loader. The first layout pass captures the
 * columns and their width and sends the first page request. The response listener stores the
 * records in images and starts one LoadImageTask per record. Each finished task scales its bitmap
 * to the column width and appends an item to the shortest column, tagging the image with its top
 * and bottom offsets. A touch release starts a handler loop that waits for scrolling to stop. It
 * then requests the next page at the bottom and swaps off-screen images for a placeholder.
 */
package com.evrotia.app.gzrffc.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.PhotoWallItem;
import com.evrotia.app.gzrffc.ui.PhotoCommentActivity;
import com.evrotia.app.gzrffc.util.JsonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhotoScrollView extends ScrollView implements View.OnTouchListener {

	private static final String TAG = "PhotoScrollView";
	
	private LinearLayout firstColumn;
	private LinearLayout secondColumn;
	private LinearLayout thirdColumn;
	
	// 热图首次调用的页数
	private int page = 1;
	
	/**
	 * Static, so one value is shared by every PhotoScrollView instance and read by the static
	 * PhotoHandler; it is set on the first layout pass.
	 */
	private static int scrollViewHeight;
	private View scrollLayout;
	/**
	 * Scroll offset from the previous handler pass. It starts at -1, below any normal offset, so
	 * the first pass records the offset and checks again.
	 */
	private static int lastScrollY = -1;
	
	/**
	 * Holds the tasks started by loadMoreImages until their onPostExecute removes them; the
	 * handler requests another page only while this set is empty.
	 */
	private static Set<LoadImageTask> taskCollection;
	
	/**
	 * Set on the first layout pass so the columns are captured and the first page is requested
	 * only once.
	 */
	private boolean loadOnce;
	
	private int columnWidth;
	 // 第一列的高度
	private int firstColumnHeight;
	// 第二列的高度
	private int secondColumnHeight;
	// 第三列的高度
	private int thirdColumnHeight;
	
	/**
	 * Every photo ImageView added to a column, in insertion order; checkVisibility walks this list
	 * each time scrolling stops.
	 */
	private List<ImageView> imageViewList = new ArrayList<ImageView>();
	/**
	 * Keyed by each record's _id; each page is appended and nothing is removed.
	 */
	private SparseArray<PhotoWallItem> images 
		= new SparseArray<PhotoWallItem>();	// 热图信息
	private int start = 0;	// 热图加载开始的位置
	private int end = 0;	// 热图加载结束的位置
	private boolean hasMore = true;	 // 标志后台是否还有更多的热图信息
	
	private PhotoHandler handler 
		= new PhotoHandler(this);
	private RequestQueue mQueue;
	private ImageLoader imageLoader;
	
	public PhotoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		taskCollection = new HashSet<LoadImageTask>();
		
		// 初始化请求队列和图片加载器
		mQueue = GzrffcApplication.getRequestQueue();
		imageLoader = GzrffcApplication.getImageLoader();
		
		// Registering here means every touch release starts the scroll-stop check in PhotoHandler.
		setOnTouchListener(this);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// A later resize still has changed set, but loadOnce stops the columns from being read
		// again and the page from being fetched twice.
		if (changed && !loadOnce) {
			scrollViewHeight = getHeight();
			scrollLayout = getChildAt(0);
			
			firstColumn = (LinearLayout) findViewById(R.id.first_column);
			secondColumn = (LinearLayout) findViewById(R.id.second_column);
			thirdColumn = (LinearLayout) findViewById(R.id.third_column);
			
			// All three columns are taken to share this width, and every bitmap is scaled to it.
			columnWidth = firstColumn.getWidth();
			loadOnce = true;
			
			// 根据hasMore判断是否有加载更多的热图信息
			if (hasMore)
				mQueue.add(newImageRequest());
			else
				Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Scrolling goes on after the finger lifts, so nothing is checked yet; the handler
			// polls every 5 ms until getScrollY stops changing.
			Message message = new Message();
			message.obj = this;
			handler.sendMessageDelayed(message, 5);
		}
		// Returning false leaves the event to ScrollView, so normal scrolling still happens.
		return false;
	}

	/**
	 * start and end are positions in images, not record ids. keyAt turns each position into its
	 * _id key, which is passed to the task as a string so addImage can look the record up again.
	 */
	public void loadMoreImages(int start, int end) {
		Toast.makeText(getContext(), "\ufffd\ufffd\ufffd\u06bc\ufffd\ufffd\ufffd...", Toast.LENGTH_SHORT).show();
		// An empty range starts no tasks and shows a toast instead.
		if (start < end) {
			for (int i = start; i < end; i++) {
				LoadImageTask task = new LoadImageTask();
				taskCollection.add(task);
				int key = images.keyAt(i);
				task.execute(images.get(key).SmallImageUrl, key+"");
			}
		} else
			Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * An image counts as visible when its span from borderTop to borderBottom overlaps the
	 * viewport from scrollY to scrollY plus scrollViewHeight. For example, with an 800 px viewport
	 * at scrollY 1000, an image spanning 1700 to 1900 is visible, while one ending at 1000 is not.
	 * Visible images get their bitmap from the memory cache or a new task, and the rest show the
	 * placeholder.
	 */
	public void checkVisibility() {
		for (int i = 0; i < imageViewList.size(); i++) {
			ImageView imageView = imageViewList.get(i);
			int borderTop = (Integer) imageView.getTag(R.string.border_top);
			int borderBottom = (Integer) imageView.getTag(R.string.border_bottom);
			
			if (borderBottom > getScrollY() &&
					borderTop < getScrollY() + scrollViewHeight) {
				
				String imageUrl = (String)imageView.getTag(R.string.image_url);
				String imageId = (String)imageView.getTag(R.string.image_id);
				// Only the memory cache is asked here; a photo not in it loads in a LoadImageTask
				List<Bitmap> cached = MemoryCacheUtil.findCachedBitmapsForImageUri(imageUrl, imageLoader.getMemoryCache());
				// Several cached bitmaps can match one URI, and the first is taken.
				Bitmap bit = cached.isEmpty() ? null : cached.get(0);
				
				if (bit != null)
					imageView.setImageBitmap(bit);
				else {
					// This task gets the existing ImageView, so addImage only sets its bitmap and
					// adds no new item. It is not put in taskCollection, so it never holds up
					// paging.
					LoadImageTask task = new LoadImageTask(imageView);
					task.execute(imageUrl, imageId);
				}
			} else 
				imageView.setImageResource(R.drawable.place_holder);
		}
	}
	
	/**
	 * 应用于异步加载图片
	 */
	class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

		private String mImageUrl;
		private ImageView mImageView;
		private String mImageId;
		
		/**
		 * Used for new records: with no ImageView given, addImage builds a new item view and
		 * places it in a column.
		 */
		public LoadImageTask() {}
		
		public LoadImageTask(ImageView v) {
			mImageView = v;
		}
		
		
		@Override
		protected Bitmap doInBackground(String... params) {
			// The params are the image URL and then the record key as a string.
			mImageUrl = params[0];
			mImageId = params[1];
			// loadImageSync blocks until the bitmap is ready, which is why it runs on the
			// AsyncTask background thread.
			return imageLoader.loadImageSync(mImageUrl);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// A null bitmap adds nothing, but the task is still removed from taskCollection below,
			// so paging can go on.
			if (result != null) {
				// Scales to the column width and keeps the aspect ratio: a 600x900 bitmap in a 200
				// px column gives ratio 3.0 and height 300.
				double ratio = result.getWidth() / (columnWidth * 1.0);
				int scaledHeight = (int) (result.getHeight() / ratio);
				addImage(result, columnWidth, scaledHeight);
			} 
			
			taskCollection.remove(this);
		}

		/**
		 * The size in params is applied only to newly built items; an existing ImageView keeps its
		 * own size.
		 */
		private void addImage(Bitmap bit, int imageWidth, int imageHeight) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
			if (mImageView != null)
				mImageView.setImageBitmap(bit);
			else {
				View view = View.inflate(getContext(), R.layout.item_photowall, null);
				TextView count = (TextView) view.findViewById(R.id.photo_comment_amount);
				ImageView image = (ImageView) view.findViewById(R.id.photo);
				// Looks the record up by the key passed in as a string, so that key must still be
				// present in images.
				count.setText(images.get(Integer.valueOf(mImageId)).commentCount+"");
				
				image.setLayoutParams(params);
				image.setImageBitmap(bit);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setPadding(10, 10, 10, 13);
				
				// 为了对应的ImageView携带图片的url
				image.setTag(R.string.image_url, mImageUrl);
				image.setTag(R.string.image_id, mImageId);
				
				// 为图片设置点击事件
				image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(), PhotoCommentActivity.class);
						List<String> imageUrls = new ArrayList<String>();
						Log.i(TAG, "mImagedId = " + mImageId);
						int id = Integer.valueOf(mImageId);
						Log.i(TAG, "size = " + images.get(id).ImageContents.size());
						for (PhotoWallItem.ImageContent img : images.get(id).ImageContents) {
							imageUrls.add(img.ImageUrl);
							Log.i(TAG, "url = " + img.ImageUrl);
						}
						intent.putExtra("", id);
						// The cast holds because imageUrls was created as an ArrayList above.
						intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrls);
						intent.putExtra("title", images.get(id).Introduce);
						intent.putExtra("date", images.get(id).CreateDate.sec);
						getContext().startActivity(intent);
					}
				});
				// Choosing the column also sets the border_top and border_bottom tags that
				// checkVisibility reads.
				findColumnToAdd(image, imageHeight).addView(view);
				// 将对应的ImageView加入到list中
				imageViewList.add(image);
			}
		}
		
		/**
		 * Picks the shortest column, taking the earlier one on a tie, and adds imageHeight to that
		 * column's running height. For example, heights 300, 250 and 250 pick the second column,
		 * which then becomes 250 + imageHeight.
		 */
		private LinearLayout findColumnToAdd(
				ImageView image, int imageHeight) {
			LinearLayout column;
			if (firstColumnHeight <= secondColumnHeight) {
				if (firstColumnHeight <= thirdColumnHeight) {
					image.setTag(R.string.border_top, firstColumnHeight);
					firstColumnHeight += imageHeight;
					image.setTag(R.string.border_bottom, firstColumnHeight);
					column = firstColumn;
				} else {
					image.setTag(R.string.border_top, thirdColumnHeight);
					thirdColumnHeight += imageHeight;
					image.setTag(R.string.border_bottom, thirdColumnHeight);
					column = thirdColumn;
				}
			} else {
				if (secondColumnHeight <= thirdColumnHeight) {
					image.setTag(R.string.border_top, secondColumnHeight);
					secondColumnHeight += imageHeight;
					image.setTag(R.string.border_bottom, secondColumnHeight);
					column = secondColumn;
				} else {
					image.setTag(R.string.border_top, thirdColumnHeight);
					thirdColumnHeight += imageHeight;
					image.setTag(R.string.border_bottom, thirdColumnHeight);
					column = thirdColumn;
				}
			}
			return column;
		}
	}
	
	/**
	 * 实现加载更多的响应处理接口
	 */
	private class MoreImagesListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			// Any response JsonUtils rejects sets hasMore to false, which stops further page
			// requests from onLayout and the handler.
			hasMore = JsonUtils.isValidJson(response);
			if (hasMore) {
				ArrayList<PhotoWallItem> moreImages 
					= JsonUtils.parseList(response, new TypeToken<ArrayList<PhotoWallItem>>(){}.getType());
				if (moreImages.size() > 0) {
					start = 0;
					for (PhotoWallItem image : moreImages) {
						// append keys each record by _id, and a repeated _id replaces the earlier
						// record.
						images.append(image._id, image);
					}
					end = moreImages.size();
					loadMoreImages(start, end);
				}
			} else {
				Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}
	
	/**
	 * Each call uses the current page and then advances it, so successive calls fetch pages 1, 2,
	 * 3 and so on, with num asking for 18 records per page.
	 */
	private StringRequest newImageRequest() {
		String url = "http://photowall.example/fuli/Index.php/Fuli/GetImageWall?num=18&page=" + page;
		page++;
		Log.i(TAG, url);
		
		return new StringRequest(Request.Method.GET, url, new MoreImagesListener(), null);
	}
	
	/**
	 * Static, with a weak reference, so queued messages do not keep the view alive; once the view
	 * is collected, a message does nothing.
	 */
	private static class PhotoHandler extends Handler {
		private WeakReference<PhotoScrollView> mView;
		
		public PhotoHandler(PhotoScrollView v) {
			mView = new WeakReference<PhotoScrollView>(v);
		}
		
		@Override
		public void handleMessage(Message msg) {
			PhotoScrollView view = mView.get();
			if (view != null) {
				int scrollY = view.getScrollY();
				// Two passes 5 ms apart with the same offset mean that scrolling has stopped.
				if (scrollY == lastScrollY) {
					// 加载更多热图
					if (scrollViewHeight + scrollY >= view.scrollLayout.getHeight() && taskCollection.isEmpty()) {
						if (view.hasMore)
							view.mQueue.add(view.newImageRequest());
					}
					view.checkVisibility();
				} else {
					// Still moving, so this pass remembers the offset and checks again in 5 ms.
					lastScrollY = scrollY;
					Message message = new Message();
					message.obj = view;
					sendMessageDelayed(message, 5);
				}
			}
		}
	}
}
