/*
 * Shows the user's message list in a RecyclerView through view binding. onCreate inflates the
 * layout and fits the title bar under the status bar. It also wires back and close to finish and
 * installs an adapter with no data. The list is fetched only on the first onResume. loadMessages
 * fills the adapter only from a successful, non-empty reply and otherwise leaves it as it is.
 */
package com.obbevel.mygold.my;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.databinding.ActivityMessageBinding;
import com.obbevel.mygold.service.UsersServiceBackend;

import app.util2.ApiCallback;
import app.util2.NetworkConfig;
import app.util2.ViewClickHelper;
import app.util2.ViewClickable;
import app.util2.ViewUtils;

import java.util.ArrayList;
import retrofit2.Call;
import retrofit2.Response;


public class MessageActivity extends BaseActivity implements ViewClickable {

    public ActivityMessageBinding binding;
    public MessageAdapter adapter;
    /**
     * Cleared on the first onResume, so returning to this screen later does not fetch the list
     * again.
     */
    public boolean needsLoad = true;

    public static MessageAdapter getAdapter(MessageActivity activity) {
        return activity.adapter;
    }

    @Override
    public void onClick(View view) {
        if (view == binding.back || view == binding.close) {
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMessageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewUtils.fitStatusBar(binding.titleBar);

        // ViewClickHelper.bind receives this activity, whose onClick finishes on either back or
        // close.
        viewClick(binding.back, binding.close);

        adapter = new MessageAdapter(null);
        binding.recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Load the list only on the first resume
        if (needsLoad) {
            needsLoad = false;
            loadMessages();
        }
    }

    @Override
    public void viewClick(View... views) {
        ViewClickHelper.bind(this, views);
    }

    public final void loadMessages() {
        NetworkConfig.getApiRetrofit().create(UsersServiceBackend.class)
                .getMessageList().enqueue(new ApiCallback<ArrayList<MessageModel>>(this) {
                    @Override
                    public void onResponse(Call<ArrayList<MessageModel>> call, Response<ArrayList<MessageModel>> response) {
                        // Unsuccessful replies, a null body, an empty list and network failures
                        // all keep the current rows and show nothing to the user.
                        if (!response.isSuccessful() || response.body() == null) {
                            return;
                        }
                        ArrayList<MessageModel> models = response.body();
                        if (adapter != null && models.size() > 0) {
                            adapter.setList(models);
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<MessageModel>> call, Throwable t) {

                    }
                });
    }


}
