// Stand-in for DP drama content (com.bytedance.sdk.dp): the plain Fragment of a DP page, one centred text built in code.
package com.bytedance.sdk.dp;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

public class DPTextFragment extends Fragment {
    Runnable onShown;

    static DPTextFragment newInstance(String text) {
        DPTextFragment fragment = new DPTextFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    void setText(String text) {
        requireArguments().putString("text", text);
        if (getView() != null) ((TextView) getView()).setText(text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(requireArguments().getString("text"));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (onShown != null) onShown.run();
    }
}
