/*
 * Gives subclasses one call, made after setContentView so the toolbar view exists, that makes the
 * layout's toolbar the action bar with a white title and a back arrow that finishes the screen.
 */
package com.example.user.wave;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Base of the screens whose Toolbar has the back arrow.
 */
public class BackActivity extends AppCompatActivity {
    protected void initToolbar(CharSequence title) {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        //当左上角的返回箭头被点击时，finish掉Activity
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
