// Stand-in for Kuaishou (com.kwad.sdk) KsVideoPlayConfig: playback options of a reward video.
package com.kwad.sdk.api;

public class KsVideoPlayConfig { }
