/*
 * Collects text for the LED screen and opens LEDActivity with it under the "content" extra.
 */
package com.evrotia.app.gzrffc.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evrotia.app.gzrffc.R;

public class LEDInputActivity extends BaseActivity {

    private Button submit;
    private EditText content;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_led_input);
        submit = (Button) findViewById(R.id.led_submit);
        content = (EditText) findViewById(R.id.led_input_content);
    }

    @Override
    protected void initListeners() {
        submit.setOnClickListener(this);
    }

    @Override
    protected void initActions() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.led_submit :
                String c = content.getText().toString();
                Intent intent = new Intent(this, LEDActivity.class);
                // Whitespace-only input is replaced by the cheer_up string; any other text is
                // passed as typed, without trimming.
                if (c.trim().length() == 0) {
                    intent.putExtra("content", getResources().getString(R.string.cheer_up));
                } else {
                    intent.putExtra("content", c);
                }
                startActivity(intent);
                break;
        }
    }

}
