/*
 * Screen with one text field and an OK button. OK returns RESULT_OK with the trimmed text as the
 * "number" extra and finishes. Leaving by the back key gives the caller Android's default
 * RESULT_CANCELED with no data.
 */
package com.jx.check;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * 手动输入门票编码
 */
public class TextActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        final EditText etNumber = findViewById(R.id.et_number);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("number", etNumber.getText().toString().trim()));
                finish();
            }
        });
    }
}
