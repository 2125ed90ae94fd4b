/*
 * Shows the user's nickname, head image and a log-in or log-out button, and lets a logged-in user
 * replace the head image. Replacing the image runs through activity results. The options dialog
 * starts the camera, which writes into the shared `image` file, or the gallery. Either result goes
 * to a square crop. The cropped bitmap is shown, written to `image` as JPEG and uploaded on a
 * background thread. The thread reports back through PersonalHandler, which stores the returned
 * URL when it looks like a .jpg link, and `fromCrop` stops later refreshes from overwriting a
 * freshly cropped head.
 */
package com.evrotia.app.gzrffc.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.AppData;
import com.evrotia.app.gzrffc.bean.User;
import com.evrotia.app.gzrffc.util.LayoutUtils;
import com.evrotia.app.gzrffc.util.PrefsUtils;
import com.evrotia.app.gzrffc.util.UserUtils;
import com.evrotia.app.gzrffc.view.RoundedImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PersonalActivity extends BaseActivity {

	private TextView nameView;
	private RoundedImageView headView;
	private Button logInOrOut;
	private String imageUrl;
	/**
	 * The single local file used three ways: as camera output, as the target the cropped JPEG is
	 * written to, and as the upload source.
	 */
	private File image;
	/**
	 * Created in initActions, before any upload can start, because the upload thread posts its
	 * result to it.
	 */
	private PersonalHandler handler;

	/**
	 * Set only in initActions, so it tells whether the head file existed when the screen opened; a
	 * later crop that writes the file does not change it.
	 */
	private boolean headExist = false;
	/**
	 * Becomes true after a crop result and stays true until logout, so changeHeadByLogin leaves
	 * the cropped bitmap in the head view.
	 */
	private boolean fromCrop = false;

	/**
	 * Request codes 1 to 3 tell the activity results apart; UPLOAD_FINISH is a Handler message
	 * code and is never compared with them.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_CUT = 3;
	private static final int IMAGE_SIZE = 180;
	private static final int UPLOAD_FINISH = 4;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_personal);

		nameView = (TextView) findViewById(R.id.account_nickname);
		headView = (RoundedImageView) findViewById(R.id.account_head);
		logInOrOut = (Button) findViewById(R.id.log_in_or_out);
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initActions() {
		handler = new PersonalHandler(this);
		image = new File(AppData.USER_HEAD_FILE);
		if (image.exists()) {
			headExist = true;
		} else {
			// The parent directories are made now so the camera and the JPEG write can create the
			// file later.
			image.getParentFile().mkdirs();
		}
		changeUIbyLoginStatus(GzrffcApplication.user.isLogin, headExist,
				fromCrop);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the camera branch checks RESULT_OK, because the camera writes to the file and
		// returns no data. The gallery and crop branches instead treat a null Intent as no result.
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			if (resultCode == RESULT_OK) {
				// The camera saved into `image` through EXTRA_OUTPUT, so the crop reads that
				// file's URI.
				cropImage(Uri.fromFile(image), IMAGE_SIZE);
			}
			break;
		case PHOTO_REQUEST_GALLERY:
			if (data != null) {
				cropImage(data.getData(), IMAGE_SIZE);
			}
			break;
		case PHOTO_REQUEST_CUT:
			if (data != null) {
				setImage2View(data);
				// Set after the bitmap is shown so the next onResume does not reload the head from
				// prefs or from the file.
				fromCrop = true;
			}
			break;
		}
	}

	/**
	 * Like changeName and changePasswd, acts only when the global login flag is set and otherwise
	 * shows the same not-logged-in toast.
	 */
	public void changeHead(View view) {
		if (GzrffcApplication.user.isLogin) {
			showOptionsMenu();
		} else {
			Toast.makeText(this, R.string.you_do_not_login, Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void changeName(View view) {
		if (GzrffcApplication.user.isLogin) {
			startActivity(new Intent(this, ChangeNicknameActivity.class));
		} else {
			Toast.makeText(this, R.string.you_do_not_login, Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void changePasswd(View view) {
		if (GzrffcApplication.user.isLogin) {
			startActivity(new Intent(this, ChangePasswdActivity.class));
		} else {
			Toast.makeText(this, R.string.you_do_not_login, Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void logInOrOut(View view) {
		if (GzrffcApplication.user.isLogin) {
			// The nickname is read and the request queued before the local logout, so the request
			// carries the current user's Id and name. The screen is redrawn at once and does not
			// wait for the server reply.
			String name = PrefsUtils.getString(PersonalActivity.this,
					"user_nickname", "");
			requestQueue.add(newLogoutRequest(
					GzrffcApplication.user.Id, name));
			UserUtils.logout(PersonalActivity.this, new User());
			// Cleared so changeHeadByLogin runs again and the head view falls back to the
			// placeholder.
			fromCrop = false;
			changeUIbyLoginStatus(GzrffcApplication.user.isLogin, headExist,
					fromCrop);
		} else {
			startActivity(new Intent(PersonalActivity.this,
					RegisterActivity.class));
		}
	}

	// 裁剪图像
	private void cropImage(Uri uri, int outputSize) {
		// Asks for a 1:1 crop of outputSize pixels per side (180 here), returned inline in the
		// result extras, where setImage2View reads it under "data".
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		// 宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 输出Bitmap大小
		intent.putExtra("outputX", outputSize);
		intent.putExtra("outputY", outputSize);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	// 将裁剪好的图像放入ImageView中显示
	private void setImage2View(Intent picData) {

		Bundle extras = picData.getExtras();
		// Missing extras or a missing bitmap mean nothing is shown, saved or uploaded.
		Bitmap photo = extras == null ? null : (Bitmap) extras.getParcelable("data");
		if (photo != null) {
			headView.setImageBitmap(photo);

			try {
				FileOutputStream out = new FileOutputStream(image);
				// Overwrites `image` with a quality-100 JPEG. The stream is closed before
				// uploadImage, so the file is complete when the thread reads it.
				photo.compress(CompressFormat.JPEG, 100, out);
				out.close();
				uploadImage(image);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 上传图像
	private void uploadImage(final File file) {
		// The network call runs off the main thread and hands its result to the handler. On
		// IOException it sends an empty string, which the handler's pattern treats as a failure.
		new Thread() {
			@Override
			public void run() {
				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(
							"http://api.example/fuli/Index.php/Chats/UpHeadImage");

					// A multipart form with the user Id as field "uid" and the JPEG file as
					// "uploadfile".
					MultipartEntity mpEntity = new MultipartEntity();
					ContentBody cbUid = new StringBody(
							String.valueOf(GzrffcApplication.user.Id));
					ContentBody cbFile = new FileBody(file);
					mpEntity.addPart("uid", cbUid);
					mpEntity.addPart("uploadfile", cbFile);

					httpPost.setEntity(mpEntity);

					HttpResponse httpResponse = httpClient.execute(httpPost);
					String response = EntityUtils.toString(httpResponse
							.getEntity());
					Log.i(TAG, response);

					handler.obtainMessage(UPLOAD_FINISH, response)
							.sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
					handler.obtainMessage(UPLOAD_FINISH, "").sendToTarget();
				}
			}

		}.start();
	}

	private void showOptionsMenu() {
		final Dialog dialog = new Dialog(context, R.style.MenuDialog);
		View menuView = LayoutInflater.from(context).inflate(
				R.layout.dialog_personal_menu, null);

		Button fromCamera = (Button) menuView.findViewById(R.id.from_camera);
		Button fromGallery = (Button) menuView.findViewById(R.id.from_gallery);
		Button cancleChoose = (Button) menuView
				.findViewById(R.id.cancle_choose);

		// The menu is as wide as the screen and sits at the bottom of the window.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutUtils.screenWidth(this), LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setContentView(menuView, lp);

		fromCamera.setOnClickListener(new OnClickListener() {

			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The full-size photo goes into `image`; the crop result later overwrites the same
				// file.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(image));
				startActivityForResult(cameraIntent, PHOTO_REQUEST_TAKEPHOTO);
				dialog.dismiss();
			}
		});

		fromGallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent galleryIntent = new Intent(Intent.ACTION_PICK, null);
				galleryIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(galleryIntent, PHOTO_REQUEST_GALLERY);
				dialog.dismiss();
			}
		});

		cancleChoose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// 退出登陆
	private StringRequest newLogoutRequest(long uid, String name) {
		String encodedName;
		try {
			// If UTF-8 is unsupported, the raw name is sent instead.
			encodedName = URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encodedName = name;
		}
		String url = "http://api.example/fuli/index.php/Chats/LoginOut?uid="
				+ uid + "&name=" + encodedName;
		// The reply is only logged by LogoutListener.
		return new StringRequest(Method.GET, url, new LogoutListener(), null);
	}

	private class LogoutListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			Log.i(TAG, "\u05e2\ufffd\ufffd" + response);
		}

	}

	private void changeUIbyLoginStatus(boolean isLogin, boolean headExist,
			boolean fromCrop) {
		changeHeadByLogin(isLogin, headExist, fromCrop);
		changeNicknameByLogin(isLogin);
		changeBtnBgByLogin(isLogin);
	}

	/* 判断登录状态，改变用户名 */
	private void changeNicknameByLogin(boolean isLogin) {
		if (isLogin) {
			// If no nickname is stored, the not-logged-in text is shown even though the user is
			// logged in.
			nameView.setText(PrefsUtils.getString(PersonalActivity.this,
					"user_nickname", getResources().getString(
							R.string.you_do_not_login)));
		} else {
			nameView.setText(R.string.you_do_not_login);
		}
	}

	/* 判断登录状态，改变按钮背景与名字 */
	private void changeBtnBgByLogin(boolean isLogin) {
		if (isLogin) {
			logInOrOut.setBackgroundResource(R.drawable.negative_btn_bg);
			logInOrOut.setText(R.string.logout);
		} else {
			logInOrOut.setBackgroundResource(R.drawable.positive_btn_bg);
			logInOrOut.setText(R.string.login_or_register);
		}
	}

	/* 判断登录状态显示头像，用于initAction和OnResume */
	private void changeHeadByLogin(boolean isLogin, boolean headExist,
			boolean fromCrop) {
		// Order of choice: first the stored head URL through imageLoader, then the local file if
		// it existed at start, then the placeholder. For example, a logged-in user with a blank
		// "user_head" whose file existed sees the decoded file. When fromCrop is true the view is
		// left as it is.
		if (!fromCrop) {
			if (isLogin) {
				imageUrl = PrefsUtils.getString(PersonalActivity.this,
						"user_head", "");
				if (StringUtils.isNotBlank(imageUrl)) {
					imageLoader.displayImage(imageUrl, headView);
				} else if (headExist) {
					headView.setImageBitmap(BitmapFactory.decodeFile(image
							.getAbsolutePath()));
				} else {
					headView.setImageResource(R.drawable.place_holder_user_default_head);
				}
			} else {
				headView.setImageResource(R.drawable.place_holder_user_default_head);
			}
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so login state, nickname and head are read again after returning
		// from the nickname, password or register screens.
		changeUIbyLoginStatus(GzrffcApplication.user.isLogin, headExist,
				fromCrop);
		super.onResume();
	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep the activity alive.
	 * A message that arrives after the activity is gone is dropped.
	 */
	private static class PersonalHandler extends Handler {

		private WeakReference<PersonalActivity> mActivity;

		public PersonalHandler(PersonalActivity activity) {
			mActivity = new WeakReference<PersonalActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PersonalActivity activity = mActivity.get();
			if (null != activity) {
				switch (msg.what) {
				case UPLOAD_FINISH:
					String url = (String) msg.obj;
					// The whole body must start with "http" and end with ".jpg". The empty string
					// sent on IOException, or any other reply, takes the failure branch.
					if (url.matches("http.*\\.jpg")) {
						Toast.makeText(activity, "\u0377\ufffd\ufffd\ufffd\u03f4\ufffd\ufffd\u0279\ufffd", Toast.LENGTH_LONG)
								.show();
						// Saved in the global user and in prefs under "user_head", so
						// changeHeadByLogin loads it from the URL on later visits.
						GzrffcApplication.user.HeadImage = url;
						PrefsUtils.putString(activity,
								"user_head", url);
					} else {
						Toast.makeText(activity, R.string.upload_failed, Toast.LENGTH_LONG).show();
					}
					break;

				default:
					break;
				}
			}
		}
	}

}
