/*
 * Lets the user add a caption to a set of already chosen image files and send them all in one
 * multipart POST. The file paths arrive as a string array extra when the screen starts. Each path
 * becomes both a gallery item for display and a FileBody for the request, so the two lists stay in
 * step by index. Tapping submit shows a blocking progress dialog and runs the upload on a new
 * thread. That thread reports the outcome to the UI thread through a Handler that holds only a
 * weak reference to the activity.
 */
package com.evrotia.app.gzrffc.ui;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.adapter.MiniGalleryAdapter;
import com.evrotia.app.gzrffc.bean.UploadPhoto;
import com.evrotia.app.gzrffc.view.HorizontalListView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PhotoUploadActivity extends BaseActivity {
    /**
     * Message codes sent from the upload thread to UploadHandler; each one decides which toast is
     * shown and whether the screen closes.
     */
    private static final int UPLOAD_SUCCESS = 0x100;
    private static final int UPLOAD_FAIL = 0x200;

    private ArrayList<UploadPhoto> photos = new ArrayList<UploadPhoto>();
    /**
     * One part per selected path, filled in initActions in the same order as photos, so part
     * "uploadfile0" is the first path shown in the gallery.
     */
    private ArrayList<FileBody> files = new ArrayList<FileBody>();
    private HorizontalListView gallery;
    private Button submit;
    private EditText content;
    private UploadHandler handler;
    private MiniGalleryAdapter adapter;
    private ProgressDialog progressDialog;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_upload_photo);

        content = (EditText) findViewById(R.id.upload_input_content);
        submit = (Button) findViewById(R.id.upload_submit);
        gallery = (HorizontalListView) findViewById(R.id.selected_photos);
        adapter = new MiniGalleryAdapter(imageLoader);
        gallery.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        submit.setOnClickListener(this);
    }

    @Override
    protected void initActions() {
        // The handler must exist before any upload starts, because doFileUpload posts its outcome
        // to it.
        handler = new UploadHandler(this);

        // For example, paths {"/a.jpg", "/b.jpg"} give two gallery items and two file parts.
        String[] paths = getIntent().getStringArrayExtra("paths");
        UploadPhoto item;
        for (String path : paths) {
            item = new UploadPhoto();
            item.sdcardPath = path;
            photos.add(item);
            files.add(new FileBody(new File(path)));
        }
        adapter.addAll(photos);
    }

    /**
     * Runs on the worker thread started from onClick and blocks on the network call. Success is
     * decided by searching the whole response body for the text "success", so any body that
     * contains that word anywhere counts as success.
     */
    private void doFileUpload() {
        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost request = new HttpPost("http://server.example/fuli/Index.php/Fuli/upload");

            // The caption is encoded as UTF-8 so that non-ASCII text keeps its characters.
            StringBody introBody = new StringBody(content.getText().toString(), Charset.forName("UTF-8"));
            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("intro", introBody);

            // Part names are numbered from zero; three files become uploadfile0, uploadfile1 and
            // uploadfile2.
            for (int i = 0; i < files.size(); i++) {
                reqEntity.addPart("uploadfile" + i, files.get(i));
            }
            request.setEntity(reqEntity);

            HttpResponse response = client.execute(request);
            String res = EntityUtils.toString(response.getEntity());
            progressDialog.dismiss();
            if (res.contains("success")) {
                handler.obtainMessage(UPLOAD_SUCCESS).sendToTarget();
            } else {
                handler.obtainMessage(UPLOAD_FAIL).sendToTarget();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            handler.obtainMessage(UPLOAD_FAIL).sendToTarget();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.upload_submit:
            // The last argument makes the dialog non-cancelable, so the user cannot dismiss it
            // while the thread runs; doFileUpload dismisses it once a response or an I/O error
            // arrives.
            progressDialog = ProgressDialog.show(this, "",
                    "\ufffd\ufffd\ufffd\ufffd\ufffd\u03f4\ufffd\u037c\u01ac...", false);
            // The upload runs off the main thread because HttpClient.execute blocks until the
            // server answers.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    doFileUpload();
                }
            }).start();

        default:
            break;
        }
    }

    /**
     * Static, with a weak reference, so a pending message does not keep a closed activity alive;
     * if the activity has already been collected, the message is dropped.
     */
    private static class UploadHandler extends Handler {
        private WeakReference<PhotoUploadActivity> mActivity;

        public UploadHandler(PhotoUploadActivity activity) {
            mActivity = new WeakReference<PhotoUploadActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PhotoUploadActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                case UPLOAD_SUCCESS:
                    Toast.makeText(activity, R.string.upload_success, Toast.LENGTH_SHORT).show();
                    // Success closes the screen. Failure leaves it open with the caption and
                    // photos intact, so the user can tap submit again.
                    activity.finish();
                    break;
                case UPLOAD_FAIL:
                    Toast.makeText(activity, R.string.upload_failed, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    }
}
