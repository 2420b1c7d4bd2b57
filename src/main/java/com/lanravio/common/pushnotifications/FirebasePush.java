/*
 * Turns each incoming data message into one system notification. A local reload broadcast goes out
 * first, then the settings flag is checked, then the tap intent, its PendingIntent and the
 * notification are built on the channel the application object names. clazz must be set before a
 * message without a usable conversation target arrives, since it is the fallback screen. The two
 * static helpers check for and create a channel and need API 26 or later.
 */
package com.lanravio.common.pushnotifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanravio.common.LanraVioApp;
import com.lanravio.common.R;

import java.util.Map;

/**
 * Shows push messages as notifications. The app flavour sets clazz (the screen a notification
 * opens) and clazzMessage (the conversation screen, for messages carrying a conversation id).
 * Nothing is shown while the user has turned notifications off in the settings. A message push
 * is also told to an open conversation list or conversation ("message_notification"), which
 * reloads.
 * Built on the stand-in FirebaseMessagingService in stubs/java, as firebase-messaging is not in
 * this build's repository.
 */
public abstract class FirebasePush extends FirebaseMessagingService {
    public static final String EXTRA_PUSH = "push";
    public static final String EXTRA_CONVERSATION_ID = "conversationId";

    protected Class<?> clazz;
    protected Class<?> clazzMessage;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Sent before the settings check, so open conversation screens reload even while
        // notifications are switched off.
        if (remoteMessage.getData().containsKey(EXTRA_CONVERSATION_ID)) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("message_notification"));
        }
        if (!getSharedPreferences(LanraVioApp.SETTINGS, MODE_PRIVATE).getBoolean("notifications", true)) {
            return;
        }
        Map<String, String> data = remoteMessage.getData();
        // A missing title falls back to the app name; a missing body leaves the notification text
        // null.
        String title = data.containsKey("title") ? data.get("title") : getString(R.string.app_name);
        String body = data.get("body");

        Intent intent;
        String conversationId = data.get(EXTRA_CONVERSATION_ID);
        // Both conditions must hold. A push with a conversation id still opens clazz, flagged with
        // EXTRA_PUSH, when no conversation screen was set.
        if (conversationId != null && clazzMessage != null) {
            intent = new Intent(this, clazzMessage);
            // The id is sent on as a long; a non-numeric value makes parseLong throw, and no
            // notification is shown for that message.
            intent.putExtra(EXTRA_CONVERSATION_ID, Long.parseLong(conversationId));
        } else {
            intent = new Intent(this, clazz);
            intent.putExtra(EXTRA_PUSH, true);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The current time cut to an int serves as the request code. Each notification then has
        // its own PendingIntent, instead of FLAG_UPDATE_CURRENT rewriting the extras of an earlier
        // one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = ((LanraVioApp) getApplication()).getChanelId();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            // The same time-based id makes every push add a new notification rather than replace
            // the previous one.
            manager.notify((int) System.currentTimeMillis(), builder.build());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static boolean doesNotificationChannelExist(Context context, String channelId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Returns false when no notification manager is available as well as when the channel is
        // absent.
        return manager != null && manager.getNotificationChannel(channelId) != null;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createNotificationChannel(Context context, String channelId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            // The app name becomes the channel's visible name at default importance.
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
    }
}
