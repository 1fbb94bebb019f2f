/*
 * Hosts a single ViPBuyFragment inside the fragmentContainer of the inflated layout. onCreate
 * builds the view binding, sets its root as content, and only then adds the fragment through
 * addFragment, because the container id must already be in the view tree. Back presses reach the
 * default handling only when an enabled dispatcher callback exists.
 */
package com.obbevel.mygold.buy;

import android.os.Bundle;

import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.databinding.ActivityBuy2Binding;

public class BuyActivity extends BaseActivity {
    public ActivityBuy2Binding binding;

    @Override
    public void onBackPressed() {
        // With no enabled callback nothing runs, so Back never reaches the fallback that would
        // finish this activity.
        if (getOnBackPressedDispatcher().hasEnabledCallbacks()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityBuy2Binding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViPBuyFragment fragment = new ViPBuyFragment();
        addFragment(fragment, binding.fragmentContainer.getId());
    }
}
