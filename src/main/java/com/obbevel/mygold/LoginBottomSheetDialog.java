/*
 * Shows a bottom sheet asking the user to accept the user and privacy policies, and records the
 * result in agreed for whoever handles its dismissal. The OK button sets agreed to true and the
 * toolbar's navigation button sets it to false; both dismiss the sheet. The two policy links open
 * PrivacyWebActivity with the page address in the "url" extra. The toolbar, links and button must
 * already be in the dialog's content when onCreate runs.
 */
package com.obbevel.mygold;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obbevel.jinmiao.R;
import butterknife.internal.DebouncingOnClickListener;


public class LoginBottomSheetDialog extends BottomSheetDialog {
    /**
     * Defaults to false. Dismissing by back press or swipe leaves it at its last value.
     */
    public boolean agreed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreed = false;
                LoginBottomSheetDialog.this.dismiss();
            }
        });

        // DebouncingOnClickListener drops repeated taps that arrive in quick succession, so a
        // double tap does not open two policy pages.
        findViewById(R.id.user_policy).setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(final View v) {
                Intent intent = new Intent(getContext(), PrivacyWebActivity.class);
                intent.putExtra("url", "https://www.policy-site.example/html/user-policy.html");
                getContext().startActivity(intent);
            }
        });
        findViewById(R.id.privacy_policy).setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(final View v) {
                Intent intent = new Intent(getContext(), PrivacyWebActivity.class);
                intent.putExtra("url", "https://www.policy-site.example/html/privacy-policy.html");
                getContext().startActivity(intent);
            }
        });

        final Button ok = findViewById(R.id.menu_ok);
        ok.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View v) {
                agreed = true;
                LoginBottomSheetDialog.this.dismiss();
            }
        });
    }
    /**
     * Being protected, the constructor can only be called from this package or from subclasses.
     */
    protected LoginBottomSheetDialog(Context context) {
        super(context);
    }
}
