/*
 * Stand-in for com.artifex.mupdf.MuPDFActivity, the MuPDF viewer screen, which is not served and
 * not rebuilt here: it renders no PDF and only shows which file it was asked to open (the data of
 * the ACTION_VIEW intent).
 */
package com.artifex.mupdf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

public class MuPDFActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        Uri data = getIntent().getData();
        text.setText(data != null ? data.toString() : "");
        setContentView(text);
    }
}
