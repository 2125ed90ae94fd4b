/*
 * Shows a grid of puzzle pictures fetched from the GetJigsaw endpoint and opens JigsawActivity for
 * the one tapped. initActions shows the loading dialog and queues the request, and JigsawListener
 * hides the dialog and refreshes the list behind the adapter. A tap passes the full-size image url
 * and the item id as extras.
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
import com.evrotia.app.gzrffc.adapter.JigsawImageAdapter;
import com.evrotia.app.gzrffc.bean.Jigsaw;
import com.evrotia.app.gzrffc.util.JsonUtils;
import com.evrotia.app.gzrffc.util.LayoutUtils;

import java.util.ArrayList;

public class JigsawFragment extends BaseFragment {

    private GridView jigsawImages;
    /**
     * The same list object given to the adapter; responses refill it in place rather than
     * replacing it.
     */
    private ArrayList<Jigsaw> jigsaws = new ArrayList<Jigsaw>();
    private JigsawImageAdapter adapter;

    @Override
    protected void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_jigsaw, container, false);
        jigsawImages = (GridView) rootView.findViewById(R.id.jigsaw_images);
        adapter = new JigsawImageAdapter(jigsaws, LayoutUtils.screenDensity(getActivity()),
                LayoutUtils.screenWidth(getActivity()), imageLoader);
        jigsawImages.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        jigsawImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), JigsawActivity.class);
                // Drops "_small" from the thumbnail url to get the full image, e.g.
                // ".../p1_small.jpg" becomes ".../p1.jpg"; String.replace removes every
                // occurrence.
                intent.putExtra("url",
                        ((Jigsaw) parent.getItemAtPosition(position)).SmallImageUrl.replace(
                                "_small", ""));
                // The AdapterView item id becomes the "pid" extra, which JigsawActivity reads as a
                // long.
                intent.putExtra("pid", id);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initActions() {
        // 加载图片
        loadingDialog.show();
        requestQueue.add(newJigsawRequest());
    }

    private StringRequest newJigsawRequest() {
        String url = "http://api.example/fuli/Index.php/Fuli/GetJigsaw";
        return new StringRequest(Request.Method.GET, url, new JigsawListener(), new LoadingErrorListener());
    }

    private class JigsawListener implements Response.Listener<String> {
        @SuppressWarnings("unchecked")
        @Override
        public void onResponse(String response) {
            loadingDialog.hide();
            ArrayList<Jigsaw> tempJigsaws = JsonUtils.parseList(response,
                    new TypeToken<ArrayList<Jigsaw>>() {
                    }.getType());
            // An empty reply leaves the current grid unchanged; otherwise the list is cleared,
            // refilled and the adapter notified.
            if (tempJigsaws.size() > 0) {
                jigsaws.clear();
                for (Jigsaw jigsaw : tempJigsaws) {
                    jigsaws.add(jigsaw);
                }
                adapter.notifyDataSetChanged();
            }
        }

    }

}
