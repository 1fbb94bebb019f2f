/*
 * Each show method builds a fresh XPopup builder around one custom or confirm popup and shows it
 * at once. Methods that return the BasePopupView let the caller dismiss it later. Separately, a
 * lock-guarded map of tag sets lets pages record which dialogs they consider open and ask whether
 * any remain.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.obbevel.mygold.buy.BuyDiscountDialog;
import com.obbevel.mygold.buy.DiscountDialogModel;
import com.obbevel.mygold.buy.DiscountLookAdDialog;
import com.obbevel.mygold.buy.DramaTabBuyInfoModel;
import com.obbevel.mygold.buy.HomeLimitedBuyDialog;
import com.obbevel.mygold.buy.OrderStateEvent;
import com.obbevel.mygold.buy.RetainDialog;
import com.obbevel.mygold.buy.RetainModel;
import com.obbevel.mygold.drama.CloseOptionModel;
import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.drama.LikePopupView;
import com.obbevel.mygold.drama.SexDramaModel;
import com.obbevel.mygold.drama.SexSelectedDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import app.ResultCallback;

/**
 * Builds and shows the app's popups, and keeps per activity the tags of the dialogs it has open.
 */
public class DialogHelper {
    /**
     * Weak keys let an activity drop out once it is garbage collected, even if its tags were never
     * removed. WeakHashMap is not thread-safe, hence the locking in every accessor.
     */
    private static final Map<Activity, Set<String>> dialogRecords = new WeakHashMap<>();

    public static BasePopupView showDiscountDialog(Activity activity, DiscountDialogModel model) {
        // Each call builds a new builder and popup, so two calls show two dialogs.
        return new XPopup.Builder(activity).asCustom(new BuyDiscountDialog(activity, model)).show();
    }

    public static BasePopupView showHomeLimitedBuyDialog(Activity activity, DramaTabBuyInfoModel buyInfo, ResultCallback<DramaTabBuyInfoModel> callback) {
        return new XPopup.Builder(activity).asCustom(new HomeLimitedBuyDialog(activity, buyInfo, callback)).show();
    }

    /**
     * The look-ad dialog for an order event; onComplete runs when the dialog finishes its job.
     * Without a context (no activity on top) nothing is shown and null is returned.
     */
    public static BasePopupView showPayLookAdDialog(Context context, OrderStateEvent event, List<String> imageUrls, Runnable onComplete) {
        if (context == null) return null;
        // The simple class name of the context tells the dialog where it was opened from; for
        // example, a context of class MainActivity passes MainActivity.
        String source = context.getClass().getSimpleName();
        return new XPopup.Builder(context).asCustom(new DiscountLookAdDialog(context, source, event, imageUrls, onComplete)).show();
    }

    public static void showDiscountLookAdDialog(Context context, DiscountDialogModel model, List<String> imageUrls) {
        // The same dialog for a discount model instead of an order event; nothing is returned, so
        // the caller cannot dismiss it itself.
        if (context == null) return;
        String source = context.getClass().getSimpleName();
        new XPopup.Builder(context).asCustom(new DiscountLookAdDialog(context, source, model, imageUrls)).show();
    }

    public static BasePopupView showRetainDialog(AppCompatActivity activity, RetainModel model, ResultCallback<OrderStateEvent> callback, Runnable onCancel) {
        return new XPopup.Builder(activity).asCustom(new RetainDialog(activity, model, callback, onCancel)).show();
    }

    /**
     * after runs once the dialog has been dismissed.
     */
    public static void showSexSelectedDialog(Activity activity, SexDramaModel model, Runnable after) {
        new XPopup.Builder(activity)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        if (after != null) after.run();
                    }
                })
                .asCustom(new SexSelectedDialog(activity, model))
                .show();
    }

    /**
     * The like/dislike options attached to the anchor view.
     */
    public static void showLikePopup(Context context, View anchor, List<CloseOptionModel> options, DramaItem item, ResultCallback<String> callback) {
        // atView positions the popup against the anchor view instead of centring it on screen.
        new XPopup.Builder(context).atView(anchor).asCustom(new LikePopupView(context, options, item, callback)).show();
    }

    public static void showPayBindDialog(AppCompatActivity activity, String title, String message, OnConfirmListener confirmListener, OnCancelListener cancelListener) {
        if (activity == null) return;
        // The labels are the cancel text, then the confirm text; false keeps the cancel button,
        // and the two listeners receive the taps.
        new XPopup.Builder(activity).asConfirm(title, message, "取消", "确定", confirmListener, cancelListener, false).show();
    }

    /**
     * A dialog with a single confirm button that only closes it.
     */
    public static void showOnlyConfirmDialog(Context context, CharSequence title, String content, CharSequence confirmText) {
        new XPopup.Builder(context).asConfirm(title, content, null, confirmText, null, null, true).show();
    }

    public static void showMessageDialog(AppCompatActivity activity, String title, String message, String button) {
        if (activity == null) return;
        // The same single-button layout as showOnlyConfirmDialog, but skipped for a null activity.
        new XPopup.Builder(activity).asConfirm(title, message, null, button, null, null, true).show();
    }

    public static void addDialogRecord(Activity activity, String tag) {
        if (activity == null) return;
        synchronized (dialogRecords) {
            Set<String> tags = dialogRecords.get(activity);
            // The tag set is created on the first add for an activity. Adding a tag twice keeps
            // one entry, so one remove clears it: add a, add a, remove a leaves no record.
            if (tags == null) {
                tags = new HashSet<>();
                dialogRecords.put(activity, tags);
            }
            tags.add(tag);
        }
    }

    public static void removeDialogRecord(Activity activity, String tag) {
        if (activity == null) return;
        synchronized (dialogRecords) {
            Set<String> tags = dialogRecords.get(activity);
            // Removing a tag that was never recorded does nothing.
            if (tags != null) {
                tags.remove(tag);
                // Dropping the empty set keeps the map free of entries for activities that have no
                // dialogs.
                if (tags.isEmpty()) dialogRecords.remove(activity);
            }
        }
    }

    /**
     * True while the activity has at least one dialog recorded.
     */
    public static boolean hasDialogRecord(Activity activity) {
        if (activity == null) return false;
        synchronized (dialogRecords) {
            Set<String> tags = dialogRecords.get(activity);
            return tags != null && !tags.isEmpty();
        }
    }
}
