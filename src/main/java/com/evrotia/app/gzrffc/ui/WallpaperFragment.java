/*
 * Loads the full wallpaper list in one request and shows it in a grid; tapping a cell opens
 * WallpaperActivity with that wallpaper's image url and id. The grid adapter is given the screen
 * density, the screen width and the shared image loader, and it reads the wallpapers list that
 * WallpaperListener refills.
 */
package com.evrotia.app.gzrffc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.adapter.WallpaperAdapter;
import com.evrotia.app.gzrffc.bean.Wallpaper;
import com.evrotia.app.gzrffc.util.JsonUtils;
import com.evrotia.app.gzrffc.util.LayoutUtils;

import java.util.ArrayList;

/**
 * <p>
 * <strong>Description : </strong> 壁纸
 * </p>
 */
public class WallpaperFragment extends BaseFragment {

    private GridView wGridView;
    private WallpaperAdapter adapter;
    private ArrayList<Wallpaper> wallpapers = new ArrayList<Wallpaper>();

    @Override
    protected void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        wGridView = (GridView) rootView.findViewById(R.id.wallpapers);
        // Built once in initViews on the same wallpapers list that later answers refill in place.
        adapter = new WallpaperAdapter(wallpapers, LayoutUtils.screenDensity(getActivity()),
            LayoutUtils.screenWidth(getActivity()), imageLoader);
        wGridView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        wGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), WallpaperActivity.class);
                // url and wid are the extras that WallpaperActivity reads.
                intent.putExtra("url", ((Wallpaper) parent.getItemAtPosition(position)).ImageUrl);
                intent.putExtra("wid", ((Wallpaper) parent.getItemAtPosition(position))._id);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initActions() {
        loadingDialog.show();
        // A single request with no paging; its errors go to LoadingErrorListener.
        requestQueue.add(newWallpaperRequest());
    }

    private StringRequest newWallpaperRequest() {
        return new StringRequest(Request.Method.GET, "http://newdata.example/fuli/Index.php/Fuli/GetWallpaper",
            new WallpaperListener(), new LoadingErrorListener());
    }

    /**
     * 壁纸请求回调
     */
    private class WallpaperListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            loadingDialog.hide();
            ArrayList<Wallpaper> tempWallpapers = JsonUtils.parseList(response,
                new TypeToken<ArrayList<Wallpaper>>() {
                }.getType());
            // An empty answer keeps the current grid; otherwise the list is replaced in full and
            // the adapter is notified.
            if (tempWallpapers.size() > 0) {
                wallpapers.clear();
                for (Wallpaper wallpaper : tempWallpapers) {
                    wallpapers.add(wallpaper);
                }
                adapter.notifyDataSetChanged();
            }

        }
    }
}
