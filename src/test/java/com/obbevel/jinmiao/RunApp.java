/*
 * Launches the manifest's launcher activity in native graphics mode on a 360x640 dp screen, then
 * follows it through every activity it starts. settle() steps the main looper with frames paused
 * and gives video views their surfaces. It switches to any newly started activity; once none
 * starts, it prints the visible view tree and writes a numbered PNG. The clicks named by the click
 * property run in order, each followed by another settle, and the shots counter numbers the
 * pictures across the run.
 */
package com.obbevel.jinmiao;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app for a person: starts the API server's stand-in, then launches the manifest's launcher activity
 * under Robolectric, prints the view tree (of the open dialog, if one shows) with texts and writes a PNG per screen
 * to target/screenshots/. Not a *Test class, so `mvn test` skips it; run it with:
 * mvn -q test -Dtest=RunApp [-Dclick=id,...]  (view ids, or the words on a view such as a bottom tab, to click in
 * order, in the open dialog or the activity). The permissions the manifest requests are granted first, as a device
 * user who allows what the app asks would; -Dgrant=false starts without them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    /**
     * Counts the pictures written, so each settle adds a new screen-N.png instead of overwriting
     * the last.
     */
    private int shots;

    @Test
    public void run() throws Exception {
        // Frames follow the app's clock, as on a device; else a page that always has an animation running (the
        // answer tab's barrage) keeps pushing the clock on and never lets the screen settle.
        ShadowChoreographer.setPaused(true);
        // The device's player takes any video, and each video view gets its surface once laid out (surfaces()).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 100));
        apiserver.ApiServer.start(); // the app's API server (stand-in), before the app
        Context app = RuntimeEnvironment.getApplication();
        // Any value but "false" grants the permissions, and so does leaving the property unset.
        if (!"false".equals(System.getProperty("grant"))) {
            // Grants every permission that the package info, read with GET_PERMISSIONS, lists as
            // requested.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", intent);
        Activity activity = start(intent);
        // An unset property splits into one empty string, which the loop's isEmpty check stops at.
        String[] clicks = System.getProperty("click", "").split(",");
        for (int i = 0; i < clicks.length && !clicks[i].isEmpty(); i++) {
            // getIdentifier returns 0 when the word names no id, which sends the lookup on to the
            // words shown on views.
            int id = activity.getResources().getIdentifier(clicks[i], "id", activity.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // An open dialog is searched first, since it covers the activity.
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            View view = id != 0 ? root.findViewById(id) : null;
            // An id missing from the dialog is looked up in the activity as well.
            if (view == null && id != 0) view = activity.findViewById(id);
            if (view == null) view = AppRun.withText(root, clicks[i], true); // a tab or button by its words
            System.out.println("\n>>> click " + clicks[i]);
            assertNotNull("no view " + clicks[i] + " on this screen", view);
            view.performClick();
            // settle returns the new activity if the click started one, so the next click searches
            // that screen.
            activity = settle(activity);
        }
    }

    private Activity start(Intent intent) throws Exception {
        // Loads the component's class and checks that it is an Activity; asSubclass throws if it
        // is not.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return settle(Robolectric.buildActivity(type, intent).setup().get());
    }

    /** Lets timers, the network and started activities run for a while, then shows what is on the screen. */
    private Activity settle(Activity activity) throws Exception {
        // At most 30 steps of 200 ms of app time, 6 s in all, each with a 30 ms real pause so
        // network threads can answer.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(30);
            surfaces(activity.getWindow().getDecorView());
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The first started activity with a component ends the wait: start() builds it and
            // settles it in turn, so a chain such as splash then main screen is followed to its
            // end.
            if (next != null && next.getComponent() != null) {
                return start(next);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean inDialog = dialog != null && dialog.isShowing();
        View root = inDialog ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        System.out.println("\n=== " + activity.getClass().getSimpleName() + (inDialog ? " (dialog)" : ""));
        print(root, "");
        File png = new File("target/screenshots/screen-" + shots++ + ".png");
        // Math.max(1, …) keeps the bitmap valid when the root has not been laid out and measures
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/screenshots on first use.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: " + png + ")");
        return activity;
    }

    /** Gives each laid-out video view its picture surface, as the device's window does (Robolectric makes none). */
    private final Set<TextureView> surfaced = Collections.newSetFromMap(new WeakHashMap<>());

    private void surfaces(View view) {
        // Each view is surfaced once, because add returns false on later walks. A view of width 0
        // is retried on a later step, and the weak set lets discarded views be collected.
        if (view instanceof TextureView && view.getWidth() > 0 && ((TextureView) view).getSurfaceTextureListener() != null
                && surfaced.add((TextureView) view)) {
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), view.getWidth(), view.getHeight());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) surfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) != 0) { // a resource id, not a generated one
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException notAResource) {
                // keep it blank
            }
        }
        // Text views print their text in quotes; bounds follow as left,top and width x height,
        // relative to the parent.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + " [" + view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight() + "]");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are indented two spaces per level; an invisible subtree is skipped at its
            // root.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
