/*
 * FrameLayout that filters touch input before its children see it, and calls
 * AccessibilityHelper.enableAccessibility on itself in every constructor. Down, move and up events
 * with device id 0 are logged and consumed. The first such event with any other device id runs
 * pendingAction once and then clears it.
 */
package com.obbevel.mygold.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ad.AccessibilityHelper;
import com.orhanobut.logger.Logger;

public class BlockAcsView extends FrameLayout {

    /**
     * One-shot callback run on the next accepted down, move or up event and then set to null. It
     * may be assigned directly or through setPendingAction.
     */
    public Runnable pendingAction;
    public BlockAcsView(@NonNull Context context) {
        super(context);
        AccessibilityHelper.enableAccessibility(this);
    }

    public BlockAcsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        AccessibilityHelper.enableAccessibility(this);
    }

    public BlockAcsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AccessibilityHelper.enableAccessibility(this);
    }

    public void setPendingAction(Runnable pendingAction) {
        this.pendingAction = pendingAction;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Other actions, such as cancel or secondary pointers, skip both the filter and the
        // pending action.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // Touch events with device id 0 do not come from a physical input device; drop them
            if(event.getDeviceId() == 0){
                Logger.w("DropAcsEvent: "+event.toString());
                // Returning true reports the event as handled, so super and the child views never
                // receive it.
                return true;
            }else{
                if(pendingAction != null){
                    pendingAction.run();
                    pendingAction = null;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
