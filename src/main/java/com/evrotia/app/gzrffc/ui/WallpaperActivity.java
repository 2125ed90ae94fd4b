/*
 * Shows one wallpaper and sets it as the device wallpaper when Set is tapped, loading it from a
 * saved copy if one exists and from the network otherwise. The image loader reports to this
 * activity, which shows the progress bar while loading and keeps the loaded bitmap. Until that
 * bitmap exists, Set only shows a message. A successful Set also asks the server to count the
 * download and saves a copy in the wallpaper directory for later visits; Cancel closes the screen.
 */
package com.evrotia.app.gzrffc.ui;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.AppData;
import com.evrotia.app.gzrffc.util.FileUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>
 * <strong>Description : </strong> 壁纸界面
 * </p>
 */
public class WallpaperActivity extends BaseActivity implements
        ImageLoadingListener {
    private String url;
    /**
     * Wallpaper id from the wid extra, 0 if absent; it is used only in the download-count request.
     */
    private long wid;
    private File directory;
    private File file;
    private ImageView wallpaper;
    private ProgressBar progressBar;
    private Button set, cancle;
    /**
     * Set only by onLoadingComplete. It is non-null only when url was given, which also means file
     * was set before the save branch can run.
     */
    private Bitmap bitmap;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_wallpaper);
        wallpaper = (ImageView) findViewById(R.id.wallpaper_image);
        progressBar = (ProgressBar) findViewById(R.id.wallpaper_progress_bar);
        set = (Button) findViewById(R.id.set_to_wallpaper);
        cancle = (Button) findViewById(R.id.cancle_setting_wallpaper);
    }

    @Override
    protected void initListeners() {
        set.setOnClickListener(this);
        cancle.setOnClickListener(this);
    }

    @Override
    protected void initActions() {
        url = getIntent().getStringExtra("url");
        wid = getIntent().getLongExtra("wid", 0);
        // Without a url nothing loads, so bitmap stays null and Set only shows the downloading
        // message.
        if (url != null) {
            // 创建存储壁纸目录
            directory = new File(AppData.WALLPAPER_DIRECTORY);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // The saved copy's name comes from FileUtils applied to the url, so later visits with
            // the same url look for the same file.
            file = new File(directory + File.separator
                    + FileUtils.getFileNameInUrl(url));
            if (!file.exists()) {// 壁纸不存在则下载壁纸
                imageLoader.displayImage(url, wallpaper, this);
            } else {// 否则加载本地壁纸
                imageLoader.displayImage("file://" + file.getAbsolutePath(),
                        wallpaper, this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_to_wallpaper:
                String curl = "http://newdata.example/fuli/Index.php/Fuli/AddDownCount?id=" + wid;
                Log.i(TAG, "count url : " + curl);
                WallpaperManager wm = WallpaperManager
                        .getInstance(getApplicationContext());
                if (bitmap != null) {
                    // The download count is requested on every Set tap once the image has loaded.
                    requestQueue.add(new StringRequest(Request.Method.GET,
                            "http://newdata.example/fuli/Index.php/Fuli/AddDownCount?id="
                            + wid, new CountListener(), null));
                    // 加载壁纸
                    Toast.makeText(this, R.string.setting_wallpaper,
                            Toast.LENGTH_SHORT).show();
                    try {
                        wm.setBitmap(bitmap);
                        Toast.makeText(this, R.string.set_wallpaper_success,
                                Toast.LENGTH_SHORT).show();
                        if (!file.exists()) {
                            // 成功设置壁纸后, 然而本地壁纸不存在则保存
                            try {
                                FileOutputStream fos = new FileOutputStream(file);
                                // The file is saved only after setBitmap succeeds and only if no
                                // copy exists yet. It is re-encoded as JPEG at quality 100, not the
                                // downloaded bytes. A copy that can't be saved is only logged.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (IOException e) {
                        // Only a setBitmap failure reaches this handler; a failure to save the
                        // copy is caught by the inner handler.
                        Toast.makeText(this, R.string.set_wallpaper_failed,
                                Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, R.string.downloading_wallpaper,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.cancle_setting_wallpaper:
                // Cancel only finishes the activity; nothing is set or saved.
                finish();
                break;
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // Every end of loading, whether cancelled, failed or complete, hides the bar; only
        // completion stores a bitmap.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        progressBar.setVisibility(View.GONE);
        // 保存下载好的图片
        bitmap = loadedImage;
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        progressBar.setVisibility(View.VISIBLE);
    }

    private class CountListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            // The count answer is only logged.
            Log.i(TAG, response);
        }
    }
}
