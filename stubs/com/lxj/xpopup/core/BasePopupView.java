// Stand-in for XPopup's BasePopupView (com.lxj.xpopup.core), written from the callers: the popup's layout
// (getImplLayoutId) is inflated into this view, which is shown in a full-screen android.app.Dialog.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.XPopupCallback;

public abstract class BasePopupView extends FrameLayout {
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    public boolean hasShadowBg = true;
    public int shadowBgColor = 0x7F000000;
    public PopupAnimation popupAnimation;
    public XPopupCallback callback;
    /** The anchor of an attached popup; null for the others. */
    public View atView;
    private Dialog dialog;
    private View implView;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
    }

    /** The layout shown in the popup; 0 for none. */
    public int getImplLayoutId() {
        return 0;
    }

    /** 0: no limit. */
    public int getMaxWidth() {
        return 0;
    }

    /** Where the content sits on the screen. */
    protected int getContentGravity() {
        return Gravity.CENTER;
    }

    protected int getContentWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getContentHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public View getPopupImplView() {
        if (implView == null && getImplLayoutId() != 0) {
            implView = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
        }
        return implView;
    }

    /** Called once, when the content has been inflated on the first show. */
    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    /** Called after the popup has been dismissed. */
    protected void onDestroy() {
    }

    public BasePopupView show() {
        if (dialog != null && dialog.isShowing()) return this;
        if (!created) {
            View content = getPopupImplView();
            if (content != null) {
                int width = getContentWidth();
                int max = getMaxWidth();
                // The max width replaces a wrap-content width outright, so narrow content is still
                // stretched to it (a 600-px max makes a 200-px box 600 px wide); in XPopup it only
                // caps the width.
                if (max > 0 && width == ViewGroup.LayoutParams.WRAP_CONTENT) width = max;
                LayoutParams lp = new LayoutParams(width, getContentHeight(), getContentGravity());
                if (content.getParent() == null) addView(content, lp);
                content.setClickable(true);
            }
            created = true;
            onCreate();
        }
        dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        dialog.setContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(hasShadowBg ? shadowBgColor : Color.TRANSPARENT));
            // Only NoAnimation has any effect here, and it works by turning off the window
            // animations. Every other value, ScaleAlphaFromCenter included, keeps the dialog's
            // default animation, whereas XPopup runs the chosen animation on the content.
            if (popupAnimation == PopupAnimation.NoAnimation) window.setWindowAnimations(0);
        }
        setOnClickListener(v -> {
            if (dismissOnTouchOutside) dismiss();
        });
        dialog.setCancelable(false);
        dialog.setOnKeyListener((di, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
            if (callback != null && callback.onBackPressed(this)) return true;
            if (dismissOnBackPressed) dismiss();
            return true;
        });
        dialog.setOnShowListener(di -> {
            onShow();
            if (callback != null) callback.onShow(this);
        });
        dialog.setOnDismissListener(di -> {
            onDismiss();
            if (callback != null) callback.onDismiss(this);
            onDestroy();
        });
        dialog.show();
        return this;
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    /** Dismisses at once (the loading popups call it when their request has failed). */
    public void smartDismiss() {
        dismiss();
    }
}
