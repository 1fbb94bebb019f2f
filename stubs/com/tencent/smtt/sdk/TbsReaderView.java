// Stand-in for X5 WebView (com.tencent.smtt) TbsReaderView: the X5 document reader, whose core is absent, so no file opens.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class TbsReaderView extends FrameLayout {
    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    public TbsReaderView(Context context, ReaderCallback callback) { super(context); }

    /**
     * Always false here, so no file opens; X5 gives true for a type it can open.
     */
    public boolean preOpen(String fileExt, boolean download) { return false; }

    public void openFile(Bundle params) { }

    public void onStop() { }
}
