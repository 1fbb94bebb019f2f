package com.obbevel.mygold.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.LayoutRes;
import androidx.viewbinding.ViewBinding;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.FullScreenPopupView;
import com.obbevel.mygold.utils.Reporter;

import app.ad.AccessibilityHelper;
import app.ui.dialog.DialogListener;
import app.util2.TimeUtils;
import app.util2.ViewClickable;

import java.util.LinkedList;
import java.util.Map;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.orhanobut.logger.Logger;

/**
 * Subclasses build the binding from the popup content and fill the views in initViews. Every touch
 * is also recorded, and each finger-up is reported.
 */
public abstract class BaseFullScreenViewBindingDialog<T extends ViewBinding> extends FullScreenPopupView implements View.OnClickListener, ViewClickable {
    public T binding;

    public abstract T createBinding(View contentView);

    public DialogListener dialogListener;
    public String tag;
    public Activity activity;
    /**
     * 0 means no layout was given, and getImplLayoutId falls back to the superclass.
     */
    public int layoutId = 0;

    public boolean canDismissOnTouchOutside(){
        return true;
    }

    public BaseFullScreenViewBindingDialog(Activity activity, @LayoutRes int layoutId) {
        super(activity);
        this.activity = activity;
        this.layoutId = layoutId;
    }

    @Override
    public int getImplLayoutId() {
        if (layoutId != 0)
            return layoutId;
        return super.getImplLayoutId();
    }

    public PopupAnimation getPopupAnimation(){
        return PopupAnimation.ScaleAlphaFromCenter;
    }

    /**
     * A class MyDialog with tag "vip" gives "MyDialog_vip". A null or empty tag gives just
     * "MyDialog".
     */
    private String getClassName() {
        if (TextUtils.isEmpty(tag))
            return getClass().getSimpleName();
        return getClass().getSimpleName() + "_" + tag;
    }

    public long showTime; // 弹窗显示时间

    @Override
    public void onCreate() {
        // The binding must exist before initViews runs, so that initViews can read its fields.
        initBinding();
        initViews();
    }

    public boolean destroyed = false;
    @Override
    public void onDestroy() {
        destroyed = true;
    }

    public abstract void initViews();

    /**
     * Builds the binding only once. A later call keeps it until the dismiss callback sets it back
     * to null.
     */
    public void initBinding() {
        if (binding == null) {
            binding = createBinding(getPopupImplView());
        }
    }

    public void reportEvent(String category, String action, Map<String, String> data) {
        Reporter.report(getClassName(), "", showTime, TimeUtils.now(), category, action, data);
    }

    /**
     * Unlike reportEvent, this passes action in the category position and the class name in the
     * action position.
     */
    public void reportAction(String action, Map<String, String> data) {
        Reporter.report(getClassName(), "", showTime, TimeUtils.now(), action, getClassName(), data);
    }

    public void showPopup(){
        new XPopup.Builder(getContext())
                .dismissOnTouchOutside(canDismissOnTouchOutside())
                .hasShadowBg(false)
                .popupAnimation(getPopupAnimation())
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public boolean onBackPressed(BasePopupView popupView) {
                        reportAction("onBackClick", null);
                        return false;
                    }

                    @Override
                    public void onShow(BasePopupView popupView) {
                        AccessibilityHelper.enableAccessibility(popupView);
                        // Every report carries this start time. Reports sent before this line runs
                        // carry 0.
                        showTime = TimeUtils.now();
                        reportAction("showing", null);
                        if (dialogListener != null) {
                            dialogListener.onShow();
                        }
                    }

                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        reportAction("onDismiss", null);
                        // Dropping the binding makes the next initBinding create a fresh one from
                        // the popup content view.
                        if (binding != null) {
                            binding = null;
                        }

                        if (dialogListener != null)
                            dialogListener.onDismiss();
                    }
                })
                .asCustom(this)
                .show();
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public long lastTouchTime = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 获取视图的高和宽
        if (viewWidth == 0) {
            // The size is measured on the first touch only. Later size changes are not picked up.
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
        }

        for (int i = 0; i < event.getHistorySize(); ++i) {
            TouchPoint p = new TouchPoint();
            p.timeOffset = (int)(event.getHistoricalEventTime(i) - event.getDownTime());
            // Size and pressure are normally 0..1 and are scaled to 0..255 to fit in one byte. For
            // example, 0.5 becomes 127.5, and the byte cast keeps 127.
            p.touchSize = event.getHistoricalSize(i) * 255;
            // Coordinates are scaled to 0..65535. For example, x=540 in a width of 1080 gives
            // 32767.5, stored as 32767. The short cast keeps the low 16 bits, so 65535 is stored
            // with the bit pattern of -1.
            p.scaledX  = event.getHistoricalX(i) / viewWidth * 65535;
            p.scaledY  = event.getHistoricalY(i) / viewHeight * 65535;
            p.pressure = event.getHistoricalPressure(i) * 255;
            touchPoints.addLast(p);
            // Only the newest 200 points are kept, and the oldest are dropped first.
            if (touchPoints.size() > 200) {
                touchPoints.removeFirst();
            }
        }
        TouchPoint p = new TouchPoint();
        p.timeOffset = (int)(event.getEventTime() - event.getDownTime());
        p.touchSize = event.getSize() * 255;
        p.scaledX  = event.getX() / viewWidth * 65535;
        p.scaledY  = event.getY() / viewHeight * 65535;
        p.pressure = event.getPressure() * 255;
        // A zero pressure is replaced by the scaled touch size.
        if (p.pressure == 0) {
            p.pressure = p.touchSize;
        }
        touchPoints.addLast(p);

        // On finger-up, the buffered gesture is serialized and sent, then the buffer is cleared so
        // the next gesture starts empty.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            lastTouchTime = TimeUtils.now();
            ByteArrayDataOutput buffer = ByteStreams.newDataOutput();
            buffer.writeByte(8);
            for (TouchPoint p2: touchPoints) {
                buffer.writeShort(p2.timeOffset);
                buffer.writeShort((short)(p2.scaledX));
                buffer.writeShort((short)(p2.scaledY));
                buffer.writeByte((byte)(p2.touchSize));
                buffer.writeByte((byte)(p2.pressure));
            }
            // NO_PADDING and NO_WRAP produce a single line without '=', which is stored as one map
            // value.
            String base64 = Base64.encodeToString(buffer.toByteArray(), Base64.NO_PADDING | Base64.NO_WRAP);
            touchPoints.clear();

            boolean isAccessibilityEnabled = false;
            AccessibilityManager accessibilityManager = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (accessibilityManager != null) {
                isAccessibilityEnabled = accessibilityManager.isEnabled();
            }

            reportEvent("touch", "up", ImmutableMap.of(
                    "data", base64,
                    "deviceId", Integer.toString(event.getDeviceId()),
                    "acsEnabled", Boolean.toString(isAccessibilityEnabled)
            ));
        }

        // This check runs after the report above, so a dropped finger-up is still reported, with
        // deviceId "0".
        if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_DOWN ||
                event.getAction() == MotionEvent.ACTION_MOVE) {
            if (event.getDeviceId() == 0) {
                Logger.d("DropAcsEvent: " + event.toString());
                // 丢弃，AccessibilityService模拟器点击
                return true;
            }
        }

        return super.dispatchTouchEvent(event);
    }

    public static final class TouchPoint {
        public int timeOffset;
        public float scaledX;
        public float scaledY;
        public float touchSize;
        public float pressure;
    }

    /**
     * Holds the points of the current gesture. It is emptied after each finger-up report.
     */
    public LinkedList<TouchPoint> touchPoints = new LinkedList<>();
    public int viewWidth;
    public int viewHeight;
}
