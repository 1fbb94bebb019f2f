// Stand-in for DP drama content (com.bytedance.sdk.dp) IDPWidgetFactory: drama requests and DP pages.
package com.bytedance.sdk.dp;

import java.util.List;
import java.util.Map;

public interface IDPWidgetFactory {
    interface DramaCallback {
        void onError(int code, String msg);
        void onSuccess(List<? extends DPDrama> list, Map<String, Object> map);
    }

    interface Callback {
        void onError(int code, String msg);
        void onSuccess(IDPElement element);
    }

    void requestAllDrama(int page, int count, boolean personalRec, DramaCallback callback);
    void requestDramaByCategory(String category, int page, int count, DramaCallback callback);
    void searchDrama(String query, boolean fuzzy, int page, int count, DramaCallback callback);
    void requestDrama(List<Long> ids, DramaCallback callback);
    IDPWidget createDramaDetail(DPWidgetDramaDetailParams params);
    IDPWidget create(DPWidgetUserProfileParam params);
    IDPWidget createDraw(DPWidgetDrawParams params);
    IDPWidget createGrid(DPWidgetGridParams params);
    IDPWidget createNewsTabs(DPWidgetNewsParams params);
    void loadVideoSingleCard4News(DPWidgetVideoSingleCardParams params, Callback callback);
}
