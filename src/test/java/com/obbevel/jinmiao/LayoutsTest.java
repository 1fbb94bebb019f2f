/*
 * Inflates every file in src/main/res/layout into a throwaway FrameLayout, finding each resource
 * id by reflection on R.layout. Layouts whose XML text contains a fragment tag each get a fresh
 * host activity; all the others share the first one. A failing layout does not stop the loop: its
 * innermost cause is collected, every host is destroyed, and the test then fails listing each
 * failure on its own line.
 */
package com.obbevel.jinmiao;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Every layout of the app inflates with the app's theme and view classes. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        List<ActivityController<AppCompatActivity>> hosts = new ArrayList<>();
        hosts.add(Robolectric.buildActivity(AppCompatActivity.class).setup());
        AppCompatActivity activity = hosts.get(0).get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        // The path is relative to the working directory; anywhere but the module root, list()
        // returns null and the loop throws.
        String[] names = new File("src/main/res/layout").list();
        for (String name : names) {
            name = name.replace(".xml", "");
            // This lookup is outside the try, so a file with no matching R.layout field ends the
            // whole test rather than just this layout.
            int id = R.layout.class.getField(name).getInt(null);
            try {
                if (new String(Files.readAllBytes(Paths.get("src/main/res/layout", name + ".xml"))).contains("<fragment")) {
                    // a <fragment> tag adds its fragment to the activity: one activity each
                    hosts.add(Robolectric.buildActivity(AppCompatActivity.class).setup());
                    activity = hosts.get(hosts.size() - 1).get();
                    inflater = LayoutInflater.from(activity);
                }
                inflater.inflate(id, new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(name + ": " + cause);
            }
        }
        hosts.forEach(host -> host.pause().stop().destroy()); // their fragments load no more
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
