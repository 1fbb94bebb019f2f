/*
 * Keeps a foreground service running that fetches notices from the backend and turns them into
 * custom notifications that open MainActivityV2. startChatService starts the service once AppState
 * is ready and the service is not already running. onStartCommand then posts the foreground
 * notification, registers a receiver for the system minute tick and triggers a first load. Each
 * tick calls loadNotice, which allows one request per 30 seconds and passes a successful response
 * to showNotices. showNotices routes each item by type to the main or redpacket builder, and both
 * builders use the channel "mychat2".
 */
package com.obbevel.mygold.chat;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.Html;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import app.util2.AppState;
import app.util2.NetworkConfig;

import java.util.List;
import com.google.common.base.Strings;
import com.orhanobut.logger.Logger;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


public class ChatService extends Service {
    /**
     * Elapsed-realtime milliseconds at the last request started by loadNotice. It is set before
     * the request is sent, so a failed or slow request still blocks new loads for 30 seconds.
     */
    public long lastLoadTime = 0;
    /**
     * Created in onCreate, registered for minute ticks in onStartCommand and unregistered in
     * onDestroy.
     */
    public BroadcastReceiver receiver;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding is refused.
        return null;
    }

    /**
     * Uses notification id 2, the same id passed to startForeground, so a main notice replaces the
     * content of the foreground notification instead of adding a second one. Failures are logged
     * and swallowed.
     */
    public static void showMainNotification(Context context, ChatsServiceBackend.NoticeItem item) {
        try {
            NotificationManagerCompat.from(context).notify(2, buildMainNotification(context, item));
        } catch (Exception e) {
            Logger.w("ChatsService UpdateMainNotification failed");
            e.printStackTrace();
        }
    }

    /**
     * Uses id 1, so each redpacket notice overwrites the previous one instead of stacking.
     */
    public static void showRedpacketNotification(Context context, ChatsServiceBackend.NoticeItem item) {
        try {
            NotificationManagerCompat.from(context).notify(1, buildRedpacketNotification(context, item));
        } catch (Exception e) {
            Logger.w("ChatsService UpdateRedpacketNotification failed");
            e.printStackTrace();
        }
    }

    /**
     * item may be null, as it is in onStartCommand. In that case the notification keeps the
     * layout's default texts and the intent carries only from=main.
     */
    public static Notification buildMainNotification(Context context, ChatsServiceBackend.NoticeItem item) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            NotificationChannel channel = new NotificationChannel("mychat2", "红包通知(重要)", NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(context, MainActivityV2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from", "main");
        if (item != null) {
            intent.putExtra("action", item.action);
            intent.putExtra("param0", item.param0);
            intent.putExtra("param1", item.param1);
        }
        // Request code 2 keeps this PendingIntent separate from the redpacket one, which uses code
        // 1. FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent, so a tap opens
        // the latest item's action.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notify_message3);
        if (item != null) {
            // Texts are parsed as HTML, so the server can send markup. nullToEmpty turns a missing
            // field into an empty string before it reaches Html.fromHtml.
            views.setTextViewText(R.id.title, Html.fromHtml(Strings.nullToEmpty(item.title)));
            views.setTextViewText(R.id.desc, Html.fromHtml(Strings.nullToEmpty(item.desc)));
            views.setTextViewText(R.id.button, Html.fromHtml(Strings.nullToEmpty(item.button)));
            views.setTextViewText(R.id.desc2, Html.fromHtml(Strings.nullToEmpty(item.desc2)));
        }
        // The same RemoteViews serves as both the collapsed and the expanded layout.
        Notification notification = new NotificationCompat.Builder(context, "mychat2")
                .setSmallIcon(R.drawable.push_small)
                .setCustomBigContentView(views)
                .setContentIntent(pendingIntent)
                .setCustomContentView(views)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();
        // Clears the default sound, vibration and lights flags after the build.
        notification.defaults = 0;
        return notification;
    }

    /**
     * Unlike the main builder, this one reads item's fields unconditionally, so item must be
     * non-null. The layout shows only the title.
     */
    public static Notification buildRedpacketNotification(Context context, ChatsServiceBackend.NoticeItem item) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            NotificationChannel channel = new NotificationChannel("mychat2", "红包通知(重要)", NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(context, MainActivityV2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from", "redpacket");
        intent.putExtra("action", item.action);
        intent.putExtra("param0", item.param0);
        intent.putExtra("param1", item.param1);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notify_message2);
        views.setTextViewText(R.id.text, Html.fromHtml(Strings.nullToEmpty(item.title)));
        Notification notification = new NotificationCompat.Builder(context, "mychat2")
                .setSmallIcon(R.drawable.push_small)
                .setCustomBigContentView(views)
                .setContentIntent(pendingIntent)
                .setCustomContentView(views)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();
        notification.defaults = 0;
        return notification;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each broadcast, which is the system time tick once a minute, asks loadNotice for a
        // throttled reload.
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadNotice(false);
            }
        };
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver was never
            // registered, for example when the service is destroyed before onStartCommand runs.
            unregisterReceiver(this.receiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A service started with startForegroundService must call startForeground promptly, so
        // this comes first. It passes a null item, which gives the placeholder main notification.
        startForeground(2, buildMainNotification(getApplicationContext(), null));
        IntentFilter filter = new IntentFilter();
        // TIME_TICK is delivered only to receivers registered at runtime, which is why it is
        // registered here.
        filter.addAction("android.intent.action.TIME_TICK");
        registerReceiver(this.receiver, filter);
        loadNotice(false);
        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then runs again with a null intent, which this method does not read.
        return START_STICKY;
    }

    /**
     * Matches each running service's fully qualified class name against serviceClass. It returns
     * false when the list is null or empty.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        if (runningServices == null || runningServices.size() == 0){
             return false;
        }
        for (ActivityManager.RunningServiceInfo info: runningServices)
            if (info.service.getClassName().equals(serviceClass.getName()))
                return true;
        return false;
    }

    public final void loadNotice(boolean isBoot) {
        Logger.d("ChatService loadNotice");
        // Reload at most once every 30 seconds unless forced
        if (!isBoot && lastLoadTime + 1000 * 30 > SystemClock.elapsedRealtime()) {
            return;
        }
        lastLoadTime = SystemClock.elapsedRealtime();
        // Sends 1 when the app has a live activity and 0 otherwise. The request runs
        // asynchronously.
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).getNotices(Application.hasAliveActivity() ? 1 : 0).enqueue(new Callback<ChatsServiceBackend.GetNoticesRes>() {
            @Override
            public void onResponse(Call<ChatsServiceBackend.GetNoticesRes> call, Response<ChatsServiceBackend.GetNoticesRes> response) {
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        return;
                    }
                    // Only a body whose error field is 0 is shown. Other codes, unsuccessful HTTP
                    // responses and network failures are dropped until the next allowed load.
                    if (response.body().error == 0) {
                        Logger.d("ChatService updateNotice");
                        showNotices(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<ChatsServiceBackend.GetNoticesRes> call, Throwable t) {
            }
        });
    }

    public final void showNotices(ChatsServiceBackend.GetNoticesRes res) {
        if (res == null) {
            return;
        }
        if (res.items == null) {
            return;
        }
        // Items are shown in list order. Each type reuses one notification id, so a later item of
        // the same type replaces an earlier one. Types other than main and redpacket show nothing.
        for (ChatsServiceBackend.NoticeItem item: res.items) {
            if ("main".equals(item.type)) {
                showMainNotification(getApplicationContext(), item);
            } else if ("redpacket".equals(item.type)) {
                showRedpacketNotification(getApplicationContext(), item);
            } else if ("redpacket2".equals(item.type)) {
            }
        }
    }

    public static void startChatService(Context context) {
        try {
            // Does nothing until AppState reports ready. Any exception thrown while starting is
            // swallowed.
            if (!AppState.isReady(context)) {
                return;
            }
            if (!isServiceRunning(context, ChatService.class)) {
                Intent intent = new Intent().setClass(context, ChatService.class);
                // From API 26 a service started from the background needs startForegroundService,
                // which pairs with the startForeground call in onStartCommand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            }
        } catch (Exception ignored) {
        }
    }
}
