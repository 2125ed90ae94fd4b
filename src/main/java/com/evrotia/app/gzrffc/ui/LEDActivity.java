/*
 * Shows the "content" extra as scrolling text in a MarqueeView.
 */
package com.evrotia.app.gzrffc.ui;

import android.view.View;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.view.MarqueeView;

public class LEDActivity extends BaseActivity {

    private MarqueeView led;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_led);
        led = (MarqueeView) findViewById(R.id.led_content);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initActions() {
        String content = getIntent().getStringExtra("content");

        // Falls back to the cheer_up string when the extra is missing or only whitespace, so a
        // direct launch without text still shows something.
        if (content != null && content.trim().length() > 0) {
            led.setText(content);
        } else {
            led.setText(R.string.cheer_up);
        }

        led.scrollText(4.0f);
    }

    @Override
    public void onClick(View v) {
    }

}
