/*
 * Base page fragment that ties event-bus registration and Reporter timing to whether the fragment
 * is visible, and manages child fragments through its child manager. It registers on attach, on
 * start or resume while not hidden, and when shown. It unregisters when stopped or hidden unless
 * keepAlive is set, and in every case on destroy. startTime is reset each time the page becomes
 * visible and is sent with the current time on every report, so each report covers the span since
 * it was last shown.
 */
package com.obbevel.mygold.ui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.event.LoginState;
import app.util2.ActivityUtils;
import app.util2.EventBusHelper;
import app.util2.TimeUtils;

import com.obbevel.mygold.base.VisibilityFragment;
import com.obbevel.mygold.utils.Reporter;

import java.util.HashMap;
import java.util.Map;


import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class BaseFragment extends VisibilityFragment {

    /**
     * Fired by notifyClose with the fragment being closed; only one listener is held, in
     * closeListener.
     */
    public interface OnCloseListener {
        void onClose(BaseFragment baseFragment);
    }

    public String type;

    /**
     * Empty hook with three untyped arguments for subclasses to receive data; the base does
     * nothing with them.
     */
    public void handleData(Object first, Object second, Object third) {

    }

    /**
     * What a page keeps of itself so that it can be rebuilt later; data goes back to the page
     * through restoreState.
     */
    public static class SavedState {
        public Object data;
    }

    /**
     * Keeps the page's state. By default there is nothing to keep.
     */
    public SavedState saveState() {
        return new SavedState();
    }

    /**
     * Gives the page back the data of a SavedState (first; the others are spare). By default
     * nothing is restored.
     */
    public void restoreState(Object first, Object second, Object third) {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Adds the fragment to containerId, tagged with its simple class name; a null fragment is
     * ignored. If the fragment is already added, or the manager is destroyed, it is shown instead,
     * and showChildFragment does nothing when the manager is destroyed.
     */
    public void addChildFragment(Fragment fragment, int containerId) {
        if (fragment == null) {
            return;
        }

        FragmentManager childFragmentManager = getChildFragmentManager();
        if (fragment.isAdded() || childFragmentManager.isDestroyed()) {
            showChildFragment(fragment);
        } else {
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            transaction.add(containerId, fragment, fragment.getClass().getSimpleName());
            // commitAllowingStateLoss lets the add go through even after the host has saved its
            // state, and executePendingTransactions runs it at once, so the child is attached when
            // this method returns.
            transaction.commitAllowingStateLoss();
            childFragmentManager.executePendingTransactions();
        }
    }

    /**
     * Hide, remove and show share one guard: the fragment must be added, the child manager alive
     * and the activity alive per ActivityUtils; otherwise the call is silently skipped.
     */
    public void hideChildFragment(Fragment fragment) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        if (fragment != null && fragment.isAdded() && childFragmentManager != null && !childFragmentManager.isDestroyed() && ActivityUtils.isAlive(getActivity())) {
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            transaction.hide(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public void removeChildFragment(Fragment fragment) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        if (fragment != null && fragment.isAdded() && childFragmentManager != null && !childFragmentManager.isDestroyed() && ActivityUtils.isAlive(getActivity())) {
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
            // Removal is executed at once, so a later addChildFragment with the same fragment sees
            // isAdded() false and adds it again.
            childFragmentManager.executePendingTransactions();
        }
    }

    public void showChildFragment(Fragment fragment) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        if (fragment != null && fragment.isAdded() && childFragmentManager != null && !childFragmentManager.isDestroyed() && ActivityUtils.isAlive(getActivity())) {
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public static class Payload {
        public Object first;
        public Object second;
        public Object third;
    }

    public Payload createPayload() {
        return new Payload();
    }

    /**
     * Start of the current visible period, reset in onStart and whenever the fragment is shown.
     */
    public long startTime = TimeUtils.now();
    // When true, the event bus registration is kept while hidden or stopped
    public boolean keepAlive = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        registerEventBus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Showing resets startTime and registers on the bus; hiding unregisters unless keepAlive is
     * set. The report is sent before onHidden or onShown runs.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            startTime = TimeUtils.now();
        }
        if (!hidden) {
            registerEventBus();
        } else {
            if (!keepAlive) {
                unregisterEventBus();
            }
        }
        report("onHiddenChanged", hidden ? "hidden" : "visible", null);
        if (hidden) {
            onHidden();
        } else {
            onShown();
        }
    }

    /** Called when the fragment is hidden (onHiddenChanged(true)); subclasses override it. */
    public void onHidden() {
    }

    /** Called when the fragment is shown again (onHiddenChanged(false)); subclasses override it. */
    public void onShown() {
    }

    @Override
    public void onPause() {
        super.onPause();
        report("onPause", isHidden() ? "hidden" : "visible", null);
    }

    /**
     * Registration here happens only while the fragment is not hidden, so a hidden fragment
     * resumed with its host is not registered by this call.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            report("onResume", isHidden() ? "hidden" : "visible", null);
            registerEventBus();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isHidden()) {
            startTime = TimeUtils.now();
            registerEventBus();
        }
        report("onStart", isHidden() ? "hidden" : "visible", null);
    }

    /**
     * Reports and unregisters before super.onStop(); with keepAlive set the fragment stays
     * registered until onDestroy.
     */
    @Override
    public void onStop() {
        report("onStop", isHidden() ? "hidden" : "visible", null);
        if (!keepAlive) {
            unregisterEventBus();
        }
        super.onStop();
    }

    /**
     * Sends the concrete subclass name, an empty second argument, startTime and now to Reporter.
     */
    public void report(String event, String value, Map<String, String> extra) {
        Reporter.report(getClass().getName(), "", startTime, TimeUtils.now(), event, value, extra);
    }

    /**
     * Converts values by string concatenation and drops null values; a null map gives an empty
     * map. For example {a=1, b=null} becomes {a="1"}.
     */
    public Map<String, String> toStringMap(Map<String, Object> map) {
        Map<String, String> result = new HashMap<>();
        if (map != null)
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry.getValue() != null)
                    result.put(entry.getKey(), "" + entry.getValue());
            }
        return result;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }



    public OnCloseListener closeListener;

    public void setCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Does nothing when no listener is set; the fragment itself is not removed here.
     */
    public void notifyClose() {
        if (closeListener != null) {
            closeListener.onClose(this);
        }
    }


    /**
     * Final so subclasses cannot replace the shared EventBusHelper path used by every lifecycle
     * hook above.
     */
    public final void registerEventBus() {
        EventBusHelper.register(this);
    }

    public final void unregisterEventBus() {
        EventBusHelper.unregister(this);
    }

    //EventBus

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginState loginState) {
    }

}
