/*
 * Opens the drama history screen: onCreate sets the activity_drama_history layout and adds a new
 * DramaHistoryFragment to its fl_content container.
 */
package com.obbevel.mygold.drama;

import android.os.Bundle;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;

public class DramaHistoryActivity extends BaseActivity {
    public DramaHistoryFragment historyFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drama_history);

        this.historyFragment = new DramaHistoryFragment();
        addFragment(this.historyFragment, R.id.fl_content);
    }
}
