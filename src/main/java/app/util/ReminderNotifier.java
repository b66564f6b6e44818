/*
 * Builds and posts a reminder notification on the "reminder" channel. Tapping it opens the note
 * editor for notes reminders, or the main screen for any other type. The notification id serves as
 * both the pending intent's request code and the posting id, so a repeat id updates an existing
 * notification instead of adding a new one.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.activity.NotesEditActivity;
import co.melrenex.pinkbird.application.App;

public class ReminderNotifier {

    /**
     * Title and body go through resolveText for display, but the note editor receives them raw in
     * its extras.
     */
    public static void showReminderNotification(int notificationId,
                                                int remindType,
                                                String title,
                                                String body) {
        Intent intent;
        // Notes reminders open the note editor, all others open the main screen
        if (remindType == 5) {
            intent = new Intent(App.context, NotesEditActivity.class);
            intent.putExtra("enter_from_notification", true);
            intent.putExtra("enter_from_notification_title", title);
            intent.putExtra("enter_from_notification_body", body);
            intent.putExtra("enter_from_notification_remind_id", remindType);
        } else {
            intent = new Intent(App.context, MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity forward and finishes the activities above
            // it, instead of stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("FromPage", "Reminders_Send_Succ");
        }
        // The notification id is the request code, so each notification keeps its own pending
        // intent, and an updated one takes the latest extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(App.context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The channel id must match the one created below for Android O and later.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(App.context, "reminder");
        notificationBuilder.setContentTitle(AppHelper.resolveText(App.context, title))
                .setContentText(AppHelper.resolveText(App.context, body))
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.logo)
                .setDefaults(6)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        Notification notification = notificationBuilder.build();
        NotificationManager notificationManager = (NotificationManager) App.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the manager nothing is posted, even though the notification has already been
        // built.
        if (notificationManager == null) {
            return;
        }
        // This runs on every call. Creating a channel with an existing id keeps the user's
        // settings for that channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("reminder", "pinkbird reminder", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(mChannel);
        }
        // Reusing a notificationId replaces the notification already shown with that id.
        notificationManager.notify(notificationId, notification);
    }
}
