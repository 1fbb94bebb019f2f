/*
 * Hosts the GameCenterFragment declared in its layout, makes that fragment's back view visible and
 * closes the activity when the view is tapped.
 */
package com.obbevel.mygold;

import android.os.Bundle;
import android.view.View;

import com.obbevel.jinmiao.R;
import butterknife.internal.DebouncingOnClickListener;


public class GameCenterActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_center);

        // Runs after setContentView, which creates the layout's fragment and its rootView.
        GameCenterFragment fragment = (GameCenterFragment)getSupportFragmentManager().findFragmentById(R.id.fragment);
        View backView = fragment.rootView.findViewById(R.id.money_income_back);
        backView.setVisibility(View.VISIBLE);
        // The debouncing listener ignores taps that come in quick succession.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                finish();
            }
        });
    }
}
