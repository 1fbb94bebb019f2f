// Stand-in for Kuaishou (com.kwad.sdk) KsImage.
package com.kwad.sdk.api;

public interface KsImage {
    String getImageUrl();
    int getWidth();
    int getHeight();
}
