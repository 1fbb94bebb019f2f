// Stand-in for Kuaishou (com.kwad.sdk) AdExposureFailedReason.
package com.kwad.sdk.api.model;

public class AdExposureFailedReason {
    public int winEcpm;
}
