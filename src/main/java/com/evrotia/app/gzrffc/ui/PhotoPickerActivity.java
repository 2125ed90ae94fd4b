/*
 * Lists device images from MediaStore in a grid. When started with the multiple-pick action, it
 * lets the user select up to nine of them and sends their file paths to PhotoUploadActivity. The
 * query runs on a worker thread. Its results are added to the adapter on the main thread through a
 * Handler, and the no-photo hint is then shown or hidden. The activity closes at once if it is
 * started without an action.
 */
package com.evrotia.app.gzrffc.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.adapter.GalleryAdapter;
import com.evrotia.app.gzrffc.bean.UploadPhoto;

import java.util.ArrayList;
import java.util.Collections;

public class PhotoPickerActivity extends BaseActivity {

	private static final int MAX_SELECTED_AMOUNT = 9;

	private GridView gallery;
	private GalleryAdapter adapter;
	private Button ok;
	private Button cancle;
	private TextView noPhotoHint;
	private String action;
	private Handler handler;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_photo_picker);
		ok = (Button) findViewById(R.id.go_to_upload_page);
		cancle = (Button) findViewById(R.id.cancle_uploading);
		noPhotoHint = (TextView) findViewById(R.id.no_photo_hint);
		gallery = (GridView) findViewById(R.id.upload_gallery);
		gallery.setFastScrollEnabled(true);
		adapter = new GalleryAdapter(imageLoader);
		gallery.setAdapter(adapter);
	}

	@Override
	protected void initListeners() {
		ok.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}

	@Override
	protected void initActions() {
		action = getIntent().getAction();
		if (action == null) {
			finish();
			return;
		}
		// Only this action turns on selection; any other action shows the grid with no item
		// clicks.
		if (action.equalsIgnoreCase("luminous.ACTION_MULTIPLE_PICK")) {
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Selecting is allowed while fewer than 9 are chosen; deselecting is always
					// allowed. With 9 chosen, tapping a new photo shows the limit toast, and
					// tapping a chosen one frees a slot.
					if (!((UploadPhoto) parent.getItemAtPosition(position)).isSeleted) {
						if (adapter.getSelected().size() < MAX_SELECTED_AMOUNT) {
							adapter.changeSelection(view, position);
						} else {
							Toast.makeText(PhotoPickerActivity.this, "\ufffd\ufffd\ufffd\u05bb\ufffd\ufffd\u0461\ufffd\ufffd9\ufffd\ufffd\u037c\u01ac",
									Toast.LENGTH_LONG).show();
						}
					} else {
						adapter.changeSelection(view, position);
					}
				}
			});
		}
		// Created here on the main thread, so the posted Runnable updates the adapter and views
		// there.
		handler = new Handler();
		// The photos are read on this thread and shown on the main one
		new Thread() {
			public void run() {
				// Any exception in the query yields the photos read so far, possibly none, and the
				// hint then reports an empty gallery.
				final ArrayList<UploadPhoto> photos = getGalleryPhotos();
				handler.post(new Runnable() {

					@Override
					public void run() {
						adapter.addAll(photos);
						checkImageStatus();
					}
				});
			};
		}.start();
	}

	private void checkImageStatus() {
		if (adapter.isEmpty()) {
			noPhotoHint.setVisibility(View.VISIBLE);
		} else {
			noPhotoHint.setVisibility(View.GONE);
		}
	}

	private ArrayList<UploadPhoto> getGalleryPhotos() {
		ArrayList<UploadPhoto> galleryList = new ArrayList<UploadPhoto>();
		try {
			final String[] columns = { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID };
			// Rows come in ascending _ID order and are reversed afterwards, so the highest IDs
			// come first. Only the DATA path is read from each row.
			final String orderBy = MediaStore.Images.Media._ID;
			Cursor imagecursor = managedQuery(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
					null, null, orderBy);
			if (imagecursor != null && imagecursor.getCount() > 0) {
				while (imagecursor.moveToNext()) {
					UploadPhoto item = new UploadPhoto();
					int dataColumnIndex = imagecursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					item.sdcardPath = imagecursor.getString(dataColumnIndex);
					galleryList.add(item);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.reverse(galleryList);
		return galleryList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.go_to_upload_page:
			if (adapter.isAnySelected()) {
				ArrayList<UploadPhoto> selected = adapter.getSelected();
				// Paths are copied in the adapter's selection order into the "paths" extra. The
				// picker then finishes, so Back from the upload screen does not return here.
				String[] allPath = new String[selected.size()];
				for (int i = 0; i < allPath.length; i++) {
					allPath[i] = selected.get(i).sdcardPath;
				}
				Intent data = new Intent().putExtra("paths", allPath);
				data.setClass(this, PhotoUploadActivity.class);
				startActivity(data);
				finish();
			} else {
				Toast.makeText(this, R.string.not_choose_any_photo,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.cancle_uploading:
			this.finish();
			break;
		}
	}

}
