// Stand-in for Kuaishou (com.kwad.sdk) KsContentPage: one drama's episodes; its Fragment shows the title and current episode.
package com.kwad.sdk.api;

import com.kwad.sdk.api.tube.KSTubeChannelData;

public class KsContentPage {
    public static class ContentItem {
        public String id;
        public int position, materialType;
        public long videoDuration;
        public KSTubeChannelData tubeData;
    }

    public interface PageListener {
        void onPageEnter(ContentItem item);
        void onPageResume(ContentItem item);
        void onPagePause(ContentItem item);
        void onPageLeave(ContentItem item);
    }

    public interface VideoListener {
        void onVideoPlayStart(ContentItem item);
        void onVideoPlayPaused(ContentItem item);
        void onVideoPlayResume(ContentItem item);
        void onVideoPlayCompleted(ContentItem item);
        void onVideoPlayError(ContentItem item, int what, int extra);
    }

    private final KsTubePage tubePage;
    private final KSTubeChannelData tube;
    private KsPageFragment fragment;

    KsContentPage(KsTubePage tubePage, KSTubeChannelData tube) {
        this.tubePage = tubePage;
        this.tube = tube;
    }

    public void setAddSubEnable(boolean enable) { }

    public KsPageFragment getFragment() {
        if (fragment == null) fragment = tubePage.fragmentFor(tube);
        return fragment;
    }
}
