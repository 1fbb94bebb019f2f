// Stand-in for HeyTap ads (com.heytap.msp): the common part of the full-screen ads (price, bidding results).
package com.heytap.msp.mobad.api.ad;

import android.os.Handler;
import android.os.Looper;

abstract class HeyTapAd {
    protected boolean ready;

    protected static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    /**
     * This is always 0 here; the real ad reports its bid price.
     */
    public int getECPM() { return 0; }
    public void notifyRankWin(int secondPrice) { }
    public void notifyRankLoss(int reason, String winner, int winPrice) { }
    public void destroyAd() { ready = false; }
}
