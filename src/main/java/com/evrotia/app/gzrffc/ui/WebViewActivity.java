/*
 * Opens the address passed in the url extra in an RffcWebView; it registers no listeners and
 * ignores clicks.
 */
package com.evrotia.app.gzrffc.ui;

import android.view.View;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.view.RffcWebView;

/**
 * <p>
 * <strong>Description : </strong> 在网页视图中打开传入的地址
 * </p>
 */
public class WebViewActivity extends BaseActivity {
    private RffcWebView forum;
    private String url = "";

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_forum);
        forum = (RffcWebView) findViewById(R.id.forum_webview);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initActions() {
        url = getIntent().getStringExtra("url");
        // The address is loaded once, when initActions runs.
        forum.loadUrl(url);
    }

    @Override
    public void onClick(View v) {

    }
}
