/*
 * Receives the drama SDK's answer for the ids chosen by RemoteDramasCallback and feeds it into the
 * fragment's adapter, replacing the list when reset is set and appending otherwise.
 */
package com.obbevel.mygold.drama;

import com.bytedance.sdk.dp.DPDrama;
import com.bytedance.sdk.dp.IDPWidgetFactory;


import java.util.List;
import java.util.Map;
import com.google.common.collect.ImmutableMap;
import com.orhanobut.logger.Logger;

public class RequestDramaCallback implements IDPWidgetFactory.DramaCallback {
    public final RemoteDramasCallback callback;

    public RequestDramaCallback(RemoteDramasCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(int i, String s) {
        callback.fragment.report("onError", "requestAllDrama", ImmutableMap.of("code", i + "", "error", s + ""));
        // Errors close loading with loadMoreComplete rather than loadMoreEnd, so scrolling can
        // still trigger another load.
        callback.fragment.adapter.getLoadMoreModule().loadMoreComplete();
        callback.fragment.refreshLayout.setRefreshing(false);
        callback.fragment.onRefreshDone();
    }

    @Override
    public void onSuccess(List<? extends DPDrama> list, Map<String, Object> map) {
        for (DPDrama drama : list) {
            Logger.i("DPDramaType:" + drama.type);
        }

        if (callback.reset) {
            callback.fragment.adapter.setList(list);
        } else {
            callback.fragment.adapter.addData(list);
        }
        // An empty result falls back to requestAllDrama2. Otherwise the load-more and refresh
        // indicators are closed here and onRefreshDone runs.
        if (list.isEmpty()) {
            callback.fragment.requestAllDrama2(callback.reset);
        } else {
            callback.fragment.adapter.getLoadMoreModule().loadMoreComplete();
            callback.fragment.refreshLayout.setRefreshing(false);
            callback.fragment.onRefreshDone();
        }
    }
}
