/*
 * Carries the position of a drama to unlock, plus optional preload ad fields.
 */
package com.obbevel.mygold.message;

import androidx.annotation.Keep;

@Keep
public class DramaUnlockMessage {

    public String dramaPosition = "";
    public String preloadAd;
    public int preloadAdType;
    public int preloadTADV;

    public DramaUnlockMessage(String position) {
        this.dramaPosition = position;
    }
}
