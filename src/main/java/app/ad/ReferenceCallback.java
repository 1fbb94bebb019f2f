/*
 * Holds a value weakly and, on dispatch, computes an int from it, or returns 0 once the value has
 * been collected.
 */
package app.ad;

import java.lang.ref.WeakReference;

public abstract class ReferenceCallback<T> {
    public WeakReference<T> ref;

    public ReferenceCallback(T data) {
        ref = new WeakReference<>(data);
    }

    public int dispatch() {
        T data = ref.get();
        if (data == null) {
            return 0;
        }
        return computeValue(data);
    }

    public abstract int computeValue(T data);
}
