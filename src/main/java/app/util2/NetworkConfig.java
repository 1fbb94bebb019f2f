/*
 * Builds each shared object lazily under the class lock. Retrofit and Picasso both ask
 * getCookieClient, so they share the same client, connection pool, timeouts and token interceptor.
 * The token is read on every request, so logging in or out takes effect without rebuilding
 * anything.
 */
package app.util2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obbevel.mygold.Application;
import com.obbevel.mygold.service.AppServer;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One HTTP stack for the whole app: one OkHttpClient, one Retrofit on top of it and one Picasso
 * that loads images through the same client. Every request to the API server carries the
 * login token of AppServer.getToken(), as "Authorization: Bearer <token>", once the user has one.
 *
 * The server is the app's own API server on this machine. Its address is the one setting
 * BASE_URL, read from the system property "api.base.url".
 */
public class NetworkConfig {

    /**
     * Retrofit requires this base URL to end in a slash, as the default does, and the interceptor
     * parses it to compare hosts.
     */
    public static final String BASE_URL = System.getProperty("api.base.url", "http://127.0.0.1:8077/");

    private static OkHttpClient client;
    private static Retrofit retrofit;
    private static Picasso picasso;

    /**
     * Callbacks of enqueued calls run on the main thread, as the pages that receive them
     * update their views.
     */
    private static final Executor MAIN_THREAD = new Executor() {
        // Posting to the main looper's handler queues every callback behind work already waiting
        // on the main thread.
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    public static synchronized OkHttpClient getCookieClient() {
        if (client == null) {
            // A connect attempt fails after 15 seconds, and a read or write after 30.
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        String token = AppServer.getToken();
                        // The header is added only with a non-empty token, when the request sets
                        // none of its own, and only for the API host. Image loads from other hosts
                        // never carry it. The comparison is by host alone, so another port on that
                        // host also gets it, and HttpUrl.get throws when BASE_URL is not a valid
                        // http or https URL.
                        if (!TextUtils.isEmpty(token) && request.header("Authorization") == null
                                && request.url().host().equals(HttpUrl.get(BASE_URL).host())) {
                            request = request.newBuilder()
                                    .header("Authorization", "Bearer " + token)
                                    .build();
                        }
                        return chain.proceed(request);
                    })
                    .build();
        }
        return client;
    }

    public static synchronized Retrofit getApiRetrofit() {
        if (retrofit == null) {
            // The callback executor moves onResponse and onFailure of enqueued calls to the main
            // thread, and the Gson converter maps JSON bodies to the API's types.
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(getCookieClient())
                    .callbackExecutor(MAIN_THREAD)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static synchronized Picasso getPicasso() {
        if (picasso == null) {
            // The application context keeps Picasso from holding any activity, and its downloader
            // uses the shared client, so image requests also pass through the interceptor.
            picasso = new Picasso.Builder(Application.get())
                    .downloader(new OkHttp3Downloader(getCookieClient()))
                    .build();
        }
        return picasso;
    }
}
