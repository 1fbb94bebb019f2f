/*
 * Downloads feed videos ahead of playback into a folder in the app's cache, so the player can use
 * the local file instead. preload enqueues an OkHttp call and records it in running under its URL.
 * The callbacks write the body to a .part file, rename it to its .mp4 name, and always drop the
 * URL from running. getProxyUrl only checks for the finished file, so while a download is in
 * flight it still returns the network URL. cancel and cancelAll stop calls and forget them.
 */
package app.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One shared preloader for the feed videos. preload downloads a video ahead of time into the
 * app's cache; once a download is complete, getProxyUrl gives the player the cached file
 * instead of the network address. Until then it gives the address itself.
 */
public class VideoPreloader {

    /**
     * Guarded by the synchronized getInstance.
     */
    private static VideoPreloader instance;

    /**
     * Video files come from their content hosts, not from the API server, so they are fetched
     * with a client of their own that sends no login token.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final File dir;
    /**
     * Maps each URL to its call in flight, which stops duplicate downloads. It is only touched
     * inside synchronized methods, because the OkHttp callbacks run on other threads.
     */
    private final Map<String, Call> running = new HashMap<>();

    private VideoPreloader(Context context) {
        // The application context is taken, so the singleton holds on to no activity.
        dir = new File(context.getApplicationContext().getCacheDir(), "video-preload");
    }

    public static synchronized VideoPreloader getInstance(Context context) {
        if (instance == null) {
            instance = new VideoPreloader(context);
        }
        return instance;
    }

    /**
     * Starts caching the video; position is the video's place in the feed.
     */
    public synchronized void preload(String url, int position) {
        if (TextUtils.isEmpty(url) || running.containsKey(url) || cacheFile(url).exists()) {
            return;
        }
        Call call = client.newCall(new Request.Builder().url(url).build());
        running.put(url, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure, including one caused by cancel, clears the entry so that a later
                // preload can try again.
                finished(url);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        // save runs on OkHttp's callback thread without holding this object's
                        // lock, so a long write does not block preload or cancel.
                        save(url, response.body().byteStream());
                    }
                } catch (IOException ignored) {
                    // A broken download leaves no cached file; the player streams the address.
                } finally {
                    response.close();
                    // This sits in finally, so the entry is removed even when the response failed
                    // or save threw.
                    finished(url);
                }
            }
        });
    }

    public String getProxyUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        File file = cacheFile(url);
        // The .mp4 file exists only after a successful rename, so a half-written download is never
        // handed to the player.
        return file.exists() ? Uri.fromFile(file).toString() : url;
    }

    /**
     * Stops caching this video.
     */
    public synchronized void cancel(String url) {
        // The entry is removed first, so when the cancelled call's onFailure later runs finished,
        // its remove does nothing.
        Call call = running.remove(url);
        if (call != null) {
            call.cancel();
        }
    }

    public synchronized void cancelAll() {
        for (Call call : running.values()) {
            call.cancel();
        }
        running.clear();
    }

    private synchronized void finished(String url) {
        running.remove(url);
    }

    private File cacheFile(String url) {
        // The name is the URL's hashCode in unsigned hex. For example, a hash of -1 gives
        // "ffffffff.mp4".
        return new File(dir, Integer.toHexString(url.hashCode()) + ".mp4");
    }

    private void save(String url, InputStream in) throws IOException {
        // The folder is created lazily on the first save. If it cannot be created, the thrown
        // IOException is swallowed by onResponse.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("no cache directory");
        }
        // Writing to a .part file and renaming it afterwards means the name checked by preload and
        // getProxyUrl appears only when the download is complete.
        File part = new File(dir, Integer.toHexString(url.hashCode()) + ".part");
        try (FileOutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        if (!part.renameTo(cacheFile(url))) {
            // If the rename fails the partial file is removed, so no cached file exists and the
            // player keeps using the network URL.
            part.delete();
        }
    }
}
