/*
 * ConstraintLayout version of the touch filter. Each constructor calls
 * AccessibilityHelper.enableAccessibility on the view. Down, move and up events with device id 0
 * are logged and swallowed, while the first other such event runs pendingAction once.
 */
package com.obbevel.mygold.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ad.AccessibilityHelper;
import com.orhanobut.logger.Logger;

public class BlockAcsView2 extends ConstraintLayout {

    /**
     * There is no setter here, so callers assign this public field directly. It is cleared after
     * it runs, so it fires at most once per assignment.
     */
    public Runnable pendingAction;
    public BlockAcsView2(@NonNull Context context) {
        super(context);
        AccessibilityHelper.enableAccessibility(this);
    }

    public BlockAcsView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        AccessibilityHelper.enableAccessibility(this);
    }

    public BlockAcsView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AccessibilityHelper.enableAccessibility(this);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // Touch events with device id 0 do not come from a physical input device; drop them
            if(event.getDeviceId() == 0){
                Logger.w("DropAcsEvent: "+event.toString());
                // Consuming the event keeps it from reaching super.dispatchTouchEvent and the
                // child views.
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
