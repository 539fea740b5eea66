/*
 * Stand-in for the camera bar-code scanner (a device; can't be had here): the camera scan is not
 * rebuilt; the code is typed in and returned as the scanner would return it.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Asks for the code; "确定" returns RESULT_OK with it in the extra "sweep", Back cancels. */
public class CaptureActivity extends Activity {

    private static final String EXTRA_RESULT = "sweep";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("扫描结果");
        layout.addView(title);

        final EditText code = new EditText(this);
        code.setSingleLine(true);
        layout.addView(code, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(EXTRA_RESULT, code.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        layout.addView(ok);

        setContentView(layout);
    }
}
