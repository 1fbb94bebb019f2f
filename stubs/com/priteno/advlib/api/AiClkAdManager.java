// Stand-in for the QM ad SDK (com.priteno.advlib.api) AiClkAdManager: initialisation succeeds; requests are answered by IMultiAdRequest.
package com.priteno.advlib.api;

import com.priteno.advlib.core.IMultiAdRequest;
import com.priteno.advlib.core.QMConfig;

public class AiClkAdManager {
    private static final AiClkAdManager INSTANCE = new AiClkAdManager();

    public static AiClkAdManager getInstance() { return INSTANCE; }

    public void init(QMConfig config) { }

    public IMultiAdRequest createAdRequest() { return new IMultiAdRequest(); }
}
