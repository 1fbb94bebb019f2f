/*
 * Implementers supply only the container; the default methods pass it to DisposableHelper.
 */
package app.util2;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * An owner of Rx subscriptions (countdowns, polling timers) that it cancels together.
 */
public interface DisposableHolder {

    /**
     * The owner's container, created on first use.
     */
    CompositeDisposable getCompositeDisposable();

    default void addDispose(Disposable disposable) {
        // A null subscription is ignored; otherwise it joins the container and stops when the
        // container is cleared.
        DisposableHelper.add(this, disposable);
    }

    /**
     * Stops the subscription and forgets it; null does nothing.
     */
    default void removeDispose(Disposable disposable) {
        DisposableHelper.remove(this, disposable);
    }
}
