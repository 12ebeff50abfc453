/*
 * Shows the welcome layout with a toolbar and a start button; both the start button and the
 * toolbar's navigation icon just finish the activity and return to whatever started it.
 */
package com.car.android.parking.locator.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.notify.AppUtils;

import com.car.android.parking.locator.R;
import com.google.android.material.appbar.MaterialToolbar;

public class WelcomeActivity extends AppCompatActivity {

    private MaterialToolbar toolbar;

    private void onStartClicked(View view) {
        finish();
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme goes on before super.onCreate so that the layout inflated below picks it up.
        AppUtils.applyTheme(this,false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity_layout);
        Button start = findViewById(R.id.start_button);
        start.setOnClickListener(v->onStartClicked(v));

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v->onBackClicked(v));
    }
}
