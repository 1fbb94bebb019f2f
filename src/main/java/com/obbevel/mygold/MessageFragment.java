/*
 * The view is a plain RecyclerView with a linear layout manager and a MessageAdapter that starts
 * without data. Each time the fragment becomes visible, onVisible requests the message list
 * through Retrofit. A successful response with a body replaces the adapter's whole list. A failed
 * call leaves the rows already shown.
 */
package com.obbevel.mygold;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbevel.mygold.my.MessageAdapter;
import com.obbevel.mygold.my.MessageModel;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;

import java.util.ArrayList;

import app.util2.ApiCallback;
import app.util2.NetworkConfig;
import retrofit2.Call;
import retrofit2.Response;

/**
 * The messages tab: the user's message list, fetched each time the tab is shown.
 */
public class MessageFragment extends BaseFragment {
    /**
     * Made in onCreateView; the callback checks it for null before use.
     */
    private MessageAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Starts without data; rows appear when the first response arrives.
        adapter = new MessageAdapter(null);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        loadMessages();
    }

    private void loadMessages() {
        // ApiCallback is built with the activity, so without one no request is made.
        if (getActivity() == null) {
            return;
        }
        NetworkConfig.getApiRetrofit().create(UsersServiceBackend.class).getMessageList()
                .enqueue(new ApiCallback<ArrayList<MessageModel>>(getActivity()) {
                    @Override
                    public void onResponse(Call<ArrayList<MessageModel>> call, Response<ArrayList<MessageModel>> response) {
                        // A non-2xx response or a null body leaves the list as it was.
                        if (adapter != null && response.isSuccessful() && response.body() != null) {
                            adapter.setList(response.body());
                        }
                    }

                    // Failures are ignored; the next onVisible tries again.
                    @Override
                    public void onFailure(Call<ArrayList<MessageModel>> call, Throwable t) {
                    }
                });
    }
}
