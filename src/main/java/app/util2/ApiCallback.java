/*
 * A base for Retrofit callbacks that remember the requesting page; it adds nothing to Callback
 * beyond holding that activity, and leaves both callback methods to the subclasses.
 */
package app.util2;

import android.app.Activity;

import retrofit2.Callback;

/**
 * The callback every server call of the app is enqueued with. Subclasses override
 * onResponse and onFailure. Calls made through NetworkConfig deliver both on the main thread;
 * a response with an HTTP error status still arrives in onResponse, where callers check
 * isSuccessful and read the error body themselves.
 */
public abstract class ApiCallback<T> implements Callback<T> {

    /**
     * The page that made the request. Private, so that the bodies of anonymous subclasses
     * still see their enclosing page's own fields and variables of this name.
     */
    private final Activity activity;

    public ApiCallback(Activity activity) {
        this.activity = activity;
    }
}
