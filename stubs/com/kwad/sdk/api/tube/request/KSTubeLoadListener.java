// Stand-in for Kuaishou (com.kwad.sdk) KSTubeLoadListener.
package com.kwad.sdk.api.tube.request;

public interface KSTubeLoadListener {
    void onSuccess(KSTubeResult result);
    void onError(int code, String msg);
}
