/*
 * Each method fetches the holder's CompositeDisposable and acts on it, ignoring null
 * subscriptions.
 */
package app.util2;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The work behind DisposableHolder's methods.
 */
public class DisposableHelper {

    public static void add(DisposableHolder holder, Disposable disposable) {
        if (disposable != null) {
            // Adding to a composite that was already disposed disposes the new subscription right
            // away.
            holder.getCompositeDisposable().add(disposable);
        }
    }

    /**
     * Removes and disposes, so a countdown stops ticking at once.
     */
    public static void remove(DisposableHolder holder, Disposable disposable) {
        if (disposable != null) {
            holder.getCompositeDisposable().remove(disposable);
        }
    }

    /**
     * Disposes everything the holder still has running.
     */
    public static void clear(DisposableHolder holder) {
        CompositeDisposable composite = holder.getCompositeDisposable();
        if (composite != null) {
            // clear, unlike dispose, leaves the composite usable, so the holder can add new
            // subscriptions afterwards.
            composite.clear();
        }
    }
}
