/*
 * Handles the backend reply that lists remote dramas for the feed. It copies the ad and reward
 * settings onto the fragment, saves the page to MMKV, and keeps each drama whose id parses as a
 * long. It then asks the drama SDK for those ids through RequestDramaCallback. A failed call, an
 * empty list or a list with no parseable ids falls back to the fragment's requestAllDrama2 with
 * the same reset flag.
 */
package com.obbevel.mygold.drama;

import android.app.Activity;

import com.bytedance.sdk.dp.DPSdk;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.tencent.mmkv.MMKV;

import app.util2.ApiCallback;

import java.util.LinkedList;
import java.util.List;
import com.google.common.primitives.Longs;
import retrofit2.Call;
import retrofit2.Response;


public class RemoteDramasCallback extends ApiCallback<ReadTimerBackend.GetDramasV2Res> {
    public final TTDramaFeedFragment fragment;
    public final boolean reset;

    public RemoteDramasCallback(TTDramaFeedFragment fragment, Activity activity, boolean reset) {
        super(activity);
        this.fragment = fragment;
        this.reset = reset;
    }

    @Override
    public void onFailure(Call<ReadTimerBackend.GetDramasV2Res> call, Throwable throwable) {
        fragment.requestAllDrama2(reset);
    }

    @Override
    public void onResponse(Call<ReadTimerBackend.GetDramasV2Res> call, Response<ReadTimerBackend.GetDramasV2Res> response) {
        if (!response.isSuccessful() || response.body() == null) {
            fragment.requestAllDrama2(reset);
            return;
        }
        {
            ReadTimerBackend.GetDramasV2Res res = response.body();
            fragment.drawAdCode = res.drawAdCode;
            fragment.adIntervalSec = res.adInterval;
            fragment.rewardPerEpisode = res.rewardPd;
            // The page is saved before it is advanced, so the stored value is the page this reply
            // answered.
            MMKV.defaultMMKV(2, null).putInt("dramaFromRemotePos", fragment.page).commit();
            fragment.page += 3; // 每次请求三个作为一组
            if (res.items == null || res.items.isEmpty()) {
                fragment.requestAllDrama2(reset);
                return;
            }
            List<Long> dramaIds = new LinkedList<>();
            for (ReadTimerBackend.DramaInfo item : res.items) {
                // Page also grows by one per returned item, even for ids that fail to parse; e.g.
                // page 0 with two items ends at 5.
                fragment.page += 1;
                Long id = Longs.tryParse(item.id);
                if (id == null) {
                    continue;
                }
                fragment.dramaInfoMap.put(id, item);
                dramaIds.add(id);
            }
            if (dramaIds.isEmpty()) {
                fragment.requestAllDrama2(reset);
                return;
            }
            DPSdk.factory().requestDrama(dramaIds, new RequestDramaCallback(this));
        }
    }
}
