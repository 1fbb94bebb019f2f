/*
 * Minimal activity that only sets the activity_test layout as its content, holding no other state
 * or behaviour.
 */
package com.obbevel.mygold;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.jinmiao.R;

public class TestActivity extends AppCompatActivity  {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
