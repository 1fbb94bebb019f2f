// Stand-in for DP drama content (com.bytedance.sdk.dp): the plain Fragment of a DP page, built in code: the drama's title
// (the view ttdp_drama_detail_title, which the app looks up to hide) above one centred text.
package com.bytedance.sdk.dp;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.obbevel.jinmiao.R;

public class DPTextFragment extends Fragment {
    Runnable onShown;
    private TextView textView;

    static DPTextFragment newInstance(String title, String text) {
        DPTextFragment fragment = new DPTextFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    void setText(String text) {
        requireArguments().putString("text", text);
        if (textView != null) textView.setText(text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        TextView title = new TextView(inflater.getContext());
        title.setId(R.id.ttdp_drama_detail_title);
        title.setGravity(Gravity.CENTER);
        title.setText(requireArguments().getString("title"));
        page.addView(title);
        textView = new TextView(inflater.getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText(requireArguments().getString("text"));
        page.addView(textView);
        return page;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (onShown != null) onShown.run();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        textView = null;
    }
}
