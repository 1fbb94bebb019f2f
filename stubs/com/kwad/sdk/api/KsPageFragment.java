// Stand-in for Kuaishou (com.kwad.sdk): the plain Fragment of a tube or content page, one centred text built in code.
package com.kwad.sdk.api;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

public class KsPageFragment extends Fragment {
    Runnable onShown;

    static KsPageFragment newInstance(String text) {
        KsPageFragment fragment = new KsPageFragment();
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
