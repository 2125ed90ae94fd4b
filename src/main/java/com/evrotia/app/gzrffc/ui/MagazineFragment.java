/*
 * Lists magazines from a web endpoint in a cover flow and opens each one as a PDF in
 * MuPDFActivity, downloading it first through the system DownloadManager when no local copy
 * exists. A tap either opens the local file or enqueues a download, stores its id and file name in
 * preferences, and shows a progress dialog. Progress reaches that dialog along one path: a
 * ContentObserver (active between onResume and onPause), a completion broadcast or a direct call
 * runs updateView, which queries the download and posts a message that MagazineHandler turns into
 * view updates. The broadcast receiver, registered in onCreateView and unregistered in onDestroy,
 * closes the dialog and opens the PDF once the tracked download succeeds.
 */
package com.evrotia.app.gzrffc.ui;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.artifex.mupdf.MuPDFActivity;
import com.google.gson.reflect.TypeToken;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.adapter.MagazineAdapter;
import com.evrotia.app.gzrffc.bean.AppData;
import com.evrotia.app.gzrffc.bean.Magazine;
import com.evrotia.app.gzrffc.util.FileUtils;
import com.evrotia.app.gzrffc.util.JsonUtils;
import com.evrotia.app.gzrffc.util.LayoutUtils;
import com.evrotia.app.gzrffc.util.PrefsUtils;
import com.evrotia.app.gzrffc.view.FancyCoverFlow;
import com.trinea.android.common.util.DownloadManagerPro;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MagazineFragment extends BaseFragment {
    private Context context;
    private FancyCoverFlow covers;
    private MagazineHandler handler;

    private MagazineAdapter magazineAdapter;
    private ArrayList<Magazine> magazines = new ArrayList<Magazine>();

    /**
     * Set from the tapped magazine; downloadFile is also restored from preferences, so it can name
     * a download started in an earlier instance.
     */
    private String downloadFile = "";
    private String downloadUrl = "";
    /**
     * Relative path below the public Downloads directory; the tap handler and the completion
     * receiver both build the file location from it.
     */
    private static final String DOWNLOAD_FOLDER_NAME = "Gzrffc" + File.separator + "magazine";
    /**
     * Preference keys under which the current download id and file name are persisted.
     */
    private static final String DOWNLOAD_ID = "downloadId";
    private static final String DOWNLOAD_FILE = "downloadFile";

    /**
     * Divisors used by getAppSize to pick a unit.
     */
    public static final int KB_2_BYTE = 1024;
    public static final int MB_2_BYTE = 1024 * 1024;
    final static DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat("0.##");

    private LayoutInflater layoutInflater;
    private RelativeLayout dialogLayout;
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;

    private DownloadManager downloadManager;
    private DownloadManagerPro downloadManagerPro;
    private DownloadChangeObserver downloadObserver;
    private CompleteReceiver completeReceiver;
    /**
     * Zero until a download is enqueued or an id is restored by initData.
     */
    private long downloadId = 0;

    /**
     * Stay null until the download dialog is inflated; the handler checks downloadProgress before
     * touching any of them.
     */
    private ProgressBar downloadProgress;
    private TextView downloadSize;
    private TextView downloadPercent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        // Built before initActions, which shows it while the list request is pending.
        loadingDialog = LayoutUtils.createLoadingDialog(context, R.string.loading);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManagerPro = new DownloadManagerPro(downloadManager);

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                Toast.makeText(context, data.toString(), Toast.LENGTH_SHORT).show();
            }
        }

        initViews(inflater, container, savedInstanceState);
        initListeners();
        initActions();

        // The handler must exist before initData, because initData calls updateView, which posts
        // to it.
        handler = new MagazineHandler(MagazineFragment.this);

        initData();
        downloadObserver = new DownloadChangeObserver(handler);
        completeReceiver = new CompleteReceiver();
        context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        return rootView;
    }

    @Override
    protected void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_magazine, container, false);

        covers = (FancyCoverFlow) rootView.findViewById(R.id.magazine_covers);
        // Spacing shrinks as density grows: density 1 gives 0, density 2 gives -232, density 3
        // gives -464, so covers overlap more on denser screens.
        covers.setSpacing((int) (-232 * (LayoutUtils.screenDensity(getActivity()) - 1)));
        covers.setType(512);

        // The adapter gets the magazines list, which MagazineListener later refills in place.
        magazineAdapter = new MagazineAdapter(getActivity(), magazines, imageLoader);
        covers.setAdapter(magazineAdapter);
    }

    @Override
    protected void initListeners() {
        covers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(context, ((Magazine) parent.getItemAtPosition(position)).Title, Toast.LENGTH_SHORT).show();
                downloadUrl = ((Magazine) parent.getItemAtPosition(position)).FileUrl;
                // getFileNameInUrl returns FileUtils.NOT_A_FILE_URL when the URL yields no file
                // name, which the next check rejects.
                downloadFile = FileUtils.getFileNameInUrl(downloadUrl);

                if (downloadFile.equals(FileUtils.NOT_A_FILE_URL)) {
                    Toast.makeText(getActivity(), R.string.download_link_error, Toast.LENGTH_LONG).show();
                    return;
                }
                // A magazine whose file already sits in AppData.MAGAZINE_DIRECTORY is opened
                // directly, without any download.
                String filepath = AppData.MAGAZINE_DIRECTORY + File.separator + downloadFile;
                File localFile = new File(filepath);
                if (localFile.exists()) {
                    openTheFile(filepath);
                } else {
                    // The destination folder is created before enqueueing so DownloadManager has
                    // somewhere to write. It lies in the public Downloads directory: since API 29
                    // the directory type must be one of the standard public directories.
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), DOWNLOAD_FOLDER_NAME);
                    if (!file.exists() || !file.isDirectory()) {
                        file.mkdirs();
                    }
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, DOWNLOAD_FOLDER_NAME + File.separator + downloadFile);
                    request.setTitle(downloadFile);
                    // The request is hidden from the system Downloads list, so this dialog is the
                    // only progress shown.
                    request.setVisibleInDownloadsUi(false);
                    request.setMimeType("application/pdf");
                    // enqueue returns the id that updateView, the cancel button and the completion
                    // receiver all use to find this download.
                    downloadId = downloadManager.enqueue(request);
                    // The id and file name are persisted so that initData can pick up a download
                    // still running after the fragment is recreated.
                    PrefsUtils.putLong(context, DOWNLOAD_ID, downloadId);
                    PrefsUtils.putString(context, DOWNLOAD_FILE, downloadFile);

                    dialogLayout = (RelativeLayout) layoutInflater.inflate(R.layout.download_dialog, null);
                    downloadProgress = (ProgressBar) dialogLayout.findViewById(R.id.download_progress);
                    downloadSize = (TextView) dialogLayout.findViewById(R.id.download_size);
                    downloadPercent = (TextView) dialogLayout.findViewById(R.id.download_percent);

                    dialogBuilder = new AlertDialog.Builder(context);
                    dialogBuilder.setTitle(R.string.magazine_downloading);
                    dialogBuilder.setIcon(R.drawable.ic_launcher);
                    dialogBuilder.setView(dialogLayout);
                    dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removing the id cancels the download, but the preferences still hold
                            // it, so initData will restore that id later.
                            downloadManager.remove(downloadId);
                            dialog.dismiss();
                        }
                    });
                    dialog = dialogBuilder.create();
                    dialog.show();

                    // Fills the dialog at once instead of waiting for the first change the
                    // observer reports.
                    updateView();
                }

            }
        });
    }

    @Override
    protected void initActions() {
        // Request a string response from the provided URL.
        loadingDialog.show();
        requestQueue.add(newMagazineRequest());
    }

    private StringRequest newMagazineRequest() {
        return new StringRequest(Request.Method.GET, "http://api.example/fuli/Index.php/Fuli/GetMagazine",
                new MagazineListener(), new LoadingErrorListener());
    }

    /**
     * Pending, running and paused count as in progress; successful or failed downloads return
     * false, so the handler leaves the views as they were.
     */
    public static boolean isDownloading(int downloadManagerStatus) {
        return downloadManagerStatus == DownloadManager.STATUS_RUNNING || downloadManagerStatus == DownloadManager.STATUS_PAUSED
                || downloadManagerStatus == DownloadManager.STATUS_PENDING;
    }

    private void initData() {
        downloadId = PrefsUtils.getLong(context, DOWNLOAD_ID);
        // The current field is passed as the default, so it stays unchanged when no name was
        // saved.
        downloadFile = PrefsUtils.getString(context, DOWNLOAD_FILE, downloadFile);
        updateView();
    }

    private void updateView() {
        // The handler reads the array as downloaded bytes, total bytes and status; the status is
        // boxed into the message object, which is why handleMessage casts msg.obj to Integer.
        int[] bytesAndStatus = downloadManagerPro.getBytesAndStatus(downloadId);
        handler.sendMessage(handler.obtainMessage(0, bytesAndStatus[0], bytesAndStatus[1], bytesAndStatus[2]));
    }

    /**
     * Example: 512 of 2048 bytes gives 25%; progress above max is capped at 100%; a zero or
     * negative value on either side gives 0%.
     */
    public CharSequence getNotiPercent(long progress, long max) {
        if (progress > 0 && max > 0) {
            int rate = progress > max ? 100 : (int) ((double) progress / max * 100);
            return new StringBuilder(16).append(rate).append("%").toString();
        }
        return "0%";
    }

    /**
     * Examples: 1572864 gives 1.5M, 1048576 gives 1M because the format drops trailing zeros, 1536
     * gives 1.5K, 500 gives 500B, and 0 or less gives 0M.
     */
    public CharSequence getAppSize(long size) {
        if (size <= 0) {
            return "0M";
        } else if (size >= MB_2_BYTE) {
            return new StringBuilder(16).append(DOUBLE_DECIMAL_FORMAT.format((double) size / (double) MB_2_BYTE)).append("M");
        } else if (size >= KB_2_BYTE) {
            return new StringBuilder(16).append(DOUBLE_DECIMAL_FORMAT.format((double) size / (double) KB_2_BYTE)).append("K");
        } else {
            return new StringBuilder(String.valueOf(size)).append("B").toString();
        }
    }

    /**
     * Static, and holds the fragment only weakly, so queued messages do not keep a destroyed
     * fragment alive; once it is collected, messages are ignored.
     */
    private static class MagazineHandler extends Handler {
        private WeakReference<MagazineFragment> mFragment;

        public MagazineHandler(MagazineFragment fragment) {
            mFragment = new WeakReference<MagazineFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MagazineFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                // What 0 is the only message updateView sends.
                case 0: {
                    int status = (Integer) msg.obj;
                    // the progress views only exist once the download dialog was opened
                    if (isDownloading(status) && fragment.downloadProgress != null) {
                        if (msg.arg2 < 0) {
                            // 还没检测到文件大小
                            fragment.downloadProgress.setIndeterminate(true);
                            fragment.downloadPercent.setText("0%");
                            fragment.downloadSize.setText("0M/0M");
                        } else {
                            fragment.downloadProgress.setIndeterminate(false);
                            // Byte counts are used directly as the bar range, so the bar ends at
                            // the file's total size.
                            fragment.downloadProgress.setMax(msg.arg2);
                            fragment.downloadProgress.setProgress(msg.arg1);
                            fragment.downloadPercent.setText(fragment.getNotiPercent(msg.arg1, msg.arg2));
                            fragment.downloadSize.setText(new StringBuilder().append(fragment.getAppSize(msg.arg1)).append("/")
                                    .append(fragment.getAppSize(msg.arg2)));
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Parses the JSON array of magazines and swaps it into the shared list; a response with no
     * magazines leaves the current covers in place.
     */
    private class MagazineListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            loadingDialog.hide();

            ArrayList<Magazine> tempMagazines = JsonUtils.parseList(response, new TypeToken<ArrayList<Magazine>>() {
            }.getType());

            if (tempMagazines.size() > 0) {
                magazines.clear();
                for (Magazine magazine : tempMagazines) {
                    magazines.add(magazine);
                }
                magazineAdapter.notifyDataSetChanged();
                // Starts on the middle cover: 5 items select index 2, and 4 items also select
                // index 2.
                covers.setSelection(magazineAdapter.getCount() / 2);
            }
        }
    }

    private class CompleteReceiver extends BroadcastReceiver {
        /**
         * 接收下载完成广播
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast arrives for every finished download in the system, so only the tracked
            // id is handled; a missing extra yields -1, which matches no enqueued download.
            long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (completeDownloadId == downloadId) {
                initData();
                // 接收广播后的更新显示
                updateView();
                // Only a successful download closes the dialog and opens the file; after a failure
                // the dialog stays open.
                if (downloadManagerPro.getStatusById(downloadId) == DownloadManager.STATUS_SUCCESSFUL) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Same location as the destination set on the download request: the Downloads
                    // directory, then the folder name, then the file name.
                    String filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + DOWNLOAD_FOLDER_NAME
                            + File.separator + downloadFile;
                    openTheFile(filepath);
                }
            }
        }
    }

    /**
     * Built with the fragment's handler, so onChange runs on that handler's thread, the same one
     * that updates the views.
     */
    private class DownloadChangeObserver extends ContentObserver {
        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        /**
         * 当所监听的Uri发生改变时，就会回调此方法
         */
        @Override
        public void onChange(boolean selfChange) {
            updateView();
        }
    }

    public void openTheFile(String filepath) {
        // The plain file path becomes the intent data that MuPDFActivity receives.
        Uri uri = Uri.parse(filepath); // 路径为输入参数
        Intent intent = new Intent(context, MuPDFActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        context.unregisterReceiver(completeReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so progress is only observed while the fragment
        // is visible.
        context.getContentResolver().unregisterContentObserver(downloadObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With descendants enabled, a change to any download row under CONTENT_URI triggers
        // onChange; the immediate updateView covers changes missed while paused.
        context.getContentResolver().registerContentObserver(DownloadManagerPro.CONTENT_URI, true, downloadObserver);
        updateView();
    }
}
