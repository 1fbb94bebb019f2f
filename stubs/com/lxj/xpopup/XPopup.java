// Stand-in for XPopup's entry point (com.lxj.xpopup.XPopup and its Builder), written from the callers: the Builder
// collects the options and hands them to the popup it builds or is given.
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class XPopup {
    public static class Builder {
        private final Context context;
        private Boolean dismissOnBackPressed;
        private Boolean dismissOnTouchOutside;
        private Boolean hasShadowBg;
        private Boolean enableDrag;
        private Integer shadowBgColor;
        private PopupAnimation popupAnimation;
        private XPopupCallback callback;
        private View atView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnBackPressed(Boolean value) {
            dismissOnBackPressed = value;
            return this;
        }

        public Builder dismissOnTouchOutside(Boolean value) {
            dismissOnTouchOutside = value;
            return this;
        }

        /** Kept for the callers; none of these popups can be dragged. */
        public Builder enableDrag(Boolean value) {
            enableDrag = value;
            return this;
        }

        public Builder hasShadowBg(Boolean value) {
            hasShadowBg = value;
            return this;
        }

        public Builder shadowBgColor(int color) {
            shadowBgColor = color;
            return this;
        }

        public Builder popupAnimation(PopupAnimation animation) {
            popupAnimation = animation;
            return this;
        }

        public Builder setPopupCallback(XPopupCallback callback) {
            this.callback = callback;
            return this;
        }

        /** The view an attached popup is shown at (below it). */
        public Builder atView(View view) {
            atView = view;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            if (atView != null) popup.atView = atView;
            if (dismissOnBackPressed != null) popup.dismissOnBackPressed = dismissOnBackPressed;
            if (dismissOnTouchOutside != null) popup.dismissOnTouchOutside = dismissOnTouchOutside;
            if (hasShadowBg != null) popup.hasShadowBg = hasShadowBg;
            if (shadowBgColor != null) popup.shadowBgColor = shadowBgColor;
            if (popupAnimation != null) popup.popupAnimation = popupAnimation;
            if (callback != null) popup.callback = callback;
            return popup;
        }

        public BasePopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener confirmListener) {
            return asConfirm(title, content, null, null, confirmListener, null, false);
        }

        public BasePopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelText,
                                       CharSequence confirmText, OnConfirmListener confirmListener,
                                       OnCancelListener cancelListener) {
            return asConfirm(title, content, cancelText, confirmText, confirmListener, cancelListener, false);
        }

        public BasePopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelText,
                                       CharSequence confirmText, OnConfirmListener confirmListener,
                                       OnCancelListener cancelListener, boolean isHideCancel) {
            return asCustom(new ConfirmPopupView(context, title, content, cancelText, confirmText, confirmListener,
                    cancelListener, isHideCancel));
        }

        /** bindLayoutId: a layout replacing the built-in one; 0 (the only value callers pass) keeps the built-in one. */
        public BasePopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelText,
                                       CharSequence confirmText, OnConfirmListener confirmListener,
                                       OnCancelListener cancelListener, boolean isHideCancel, int bindLayoutId) {
            // Here bindLayoutId is ignored, so a non-zero layout is never used, unlike XPopup,
            // which inflates it in place of the built-in one.
            return asConfirm(title, content, cancelText, confirmText, confirmListener, cancelListener, isHideCancel);
        }

        public BasePopupView asLoading() {
            return asLoading(null, 0);
        }

        public BasePopupView asLoading(CharSequence title, int layoutId) {
            return asCustom(new LoadingPopupView(context, title, layoutId));
        }
    }
}
