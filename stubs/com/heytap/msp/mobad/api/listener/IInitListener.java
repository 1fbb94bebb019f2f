// Stand-in for HeyTap ads (com.heytap.msp) IInitListener.
package com.heytap.msp.mobad.api.listener;

public interface IInitListener {
    void onSuccess();
    void onFailed(String reason);
}
