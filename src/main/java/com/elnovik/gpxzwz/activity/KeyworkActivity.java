/*
 * Collects a search keyword and returns it to the caller as a result. The confirm button sends the
 * text back under "keyword", while the back icon finishes without setting a result, so the caller
 * receives RESULT_CANCELED. It must be started for a result for the keyword to arrive.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.fragment.MessageFragment;

public class KeyworkActivity extends AppCompatActivity {

    private EditText editKeyword;
    private ImageView imgBack;
    private TextView txtQueDing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keywork);
        imgBack = findViewById(R.id.imgBack);
        editKeyword = findViewById(R.id.editKeyword);
        txtQueDing = findViewById(R.id.txtQueDing);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        txtQueDing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent's target class is never launched; the intent only carries the
                // "keyword" extra back through setResult. An empty field yields "" rather than
                // null.
                Intent intent = new Intent(KeyworkActivity.this, MessageFragment.class);
                intent.putExtra("keyword", editKeyword.getText().toString());
                // setResult must come before finish so the result is delivered with it.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
