/*
 * Shows a pageable grid of videos from a news list service and opens the news screen for a tapped
 * video. Pulling down reloads page 1 and replaces the list; pulling up advances the shared page
 * counter and appends. Each request has one VideoRequestListener that handles both its answer and
 * its failure. That listener updates the shared videos list and posts a message to VideoHandler,
 * which refreshes the adapter and ends the pull indicator on the thread that created the handler.
 */
package com.evrotia.app.gzrffc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.adapter.VideoAdapter;
import com.evrotia.app.gzrffc.bean.Video;
import com.evrotia.app.gzrffc.util.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * <p>
 * <strong>Description : </strong> 视频
 * </p>
 */
public class VideoFragment extends BaseFragment {

    /**
     * Message codes for VideoHandler: DATA_CHANGED refreshes the adapter and ends the pull, while
     * NO_MORE_DATA only ends the pull.
     */
    private static final int DATA_CHANGED = 0x300;
    private static final int NO_MORE_DATA = 0x400;

    private PullToRefreshGridView mPullToRefreshGridView;
    private GridView videoList;
    private VideoAdapter adapter;
    private VideoHandler handler;
    private ArrayList<Video> videos = new ArrayList<Video>();
    /**
     * The page last requested. It starts at 1, is reset to 1 by a pull-down, is raised by a
     * pull-up, and is lowered again if that load-more fails.
     */
    private int page = 1;

    @Override
    protected void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video, container, false);
        mPullToRefreshGridView = (PullToRefreshGridView) rootView.findViewById(R.id.video_list);
        videoList = mPullToRefreshGridView.getRefreshableView();
    }

    @Override
    protected void initListeners() {
        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // 下拉刷新
                if (refreshView.isHeaderShown()) {
                    page = 1;
                    requestQueue.add(newVideoRequest(page,
                            VideoRequestListener.REFRESH));
                } else {
                    // 上拉加载更多
                    page++;
                    // page is raised before the request is built, so the request asks for the next
                    // page: on page 3, a pull-up asks for page 4.
                    requestQueue.add(newVideoRequest(page,
                            VideoRequestListener.LOADMORE));
                }
            }
        });
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent(getActivity(), NewsActivity.class);
                // The adapter's item id is passed as the news id, and isVideo tells NewsActivity
                // to treat it as a video.
                intent.putExtra("newsId", parent.getItemIdAtPosition(position));
                intent.putExtra("isVideo", true);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initActions() {
        // The handler must exist before the first answer arrives, so it is created before the
        // first request is queued; the adapter is also built here, on the shared videos list.
        handler = new VideoHandler(this);
        adapter = new VideoAdapter(videos);
        videoList.setAdapter(adapter);
        // 初试加载数据(第一页)
        loadingDialog.show();
        requestQueue.add(newVideoRequest(page, VideoRequestListener.REFRESH));
    }

    /**
     * 初始化视频请求
     * 
     * @param page
     * @return
     */
    private StringRequest newVideoRequest(int page, int type) {
        VideoRequestListener listener = new VideoRequestListener(type);
        return new StringRequest(Request.Method.GET,
                "http://newdata.example/JsonInterface/index.php/News/News/getNewsList?cid=10&rl=1&lmt=10&ft=285&st=109&page="
                + page,
                listener, listener);
    }

    /**
     * VideoRequest回调
     */
    private class VideoRequestListener implements Response.Listener<String>, Response.ErrorListener {
        /**
         * These are separate from the handler's message codes; they only tell the listener whether
         * to replace or append.
         */
        private static final int REFRESH = 0x100;
        private static final int LOADMORE = 0x200;
        private int type;

        public VideoRequestListener(int type) {
            this.type = type;
        }

        @Override
        public void onResponse(String response) {
            // Hidden on every answer, including answers to pull gestures, which do not show the
            // dialog.
            loadingDialog.hide();
            // 转换为List
            ArrayList<Video> tempVideos = JsonUtils.parseList(
                    response, new TypeToken<ArrayList<Video>>() {
                    }.getType());
            if (tempVideos.size() > 0) {
                // A refresh clears the list only once new items are in hand, so an empty refresh
                // keeps the old grid; a load-more appends page 2's items after page 1's.
                if (type == REFRESH) {
                    videos.clear();
                }
                videos.addAll(tempVideos);
                // The adapter and indicator are updated through the handler, not directly here.
                handler.obtainMessage(DATA_CHANGED).sendToTarget();
            } else {
                switch (type) {
                    case REFRESH:
                        Toast.makeText(getActivity(), R.string.no_video,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case LOADMORE:
                        Toast.makeText(getActivity(), R.string.no_more_video,
                                Toast.LENGTH_SHORT).show();
                        break;
                }
                // An empty load-more keeps the raised page number; only a failed load-more gives
                // the page back.
                handler.obtainMessage(NO_MORE_DATA).sendToTarget();
            }
        }

        /**
         * A failed request ends the dialog and the pull indicator; a failed load-more gives its page
         * back, so the next pull-up asks for it again.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            loadingDialog.hide();
            if (type == LOADMORE) {
                page--;
            }
            handler.obtainMessage(NO_MORE_DATA).sendToTarget();
        }
    }

    private static class VideoHandler extends Handler {
        /**
         * Holding the fragment weakly means queued messages do not keep it alive; if the fragment
         * has been collected, messages are ignored.
         */
        private WeakReference<VideoFragment> mFragment;

        public VideoHandler(VideoFragment fragment) {
            mFragment = new WeakReference<VideoFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoFragment fragment = mFragment.get();
            if (fragment != null) {
                switch (msg.what) {
                    case DATA_CHANGED:
                        // 数据改变
                        fragment.adapter.notifyDataSetChanged();
                        fragment.mPullToRefreshGridView.onRefreshComplete();
                        break;
                    case NO_MORE_DATA:
                        fragment.mPullToRefreshGridView.onRefreshComplete();
                        break;
                }
            }
        }
    }
}
