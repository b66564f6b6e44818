/*
 * Handles Firebase Cloud Messaging callbacks. Notification payloads become local reminder
 * notifications, and each new registration token is passed to PushTokenManager.
 */
package co.melrenex.pinkbird.service;

import analytics.AnalyticsLogger;

import app.util.AppHelper;
import app.util.PushTokenManager;
import app.util.ReminderNotifier;

import co.melrenex.pinkbird.application.App;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages without a notification part, such as data-only messages, are ignored.
        if (remoteMessage.getNotification() != null) {
            sendReminderNotice(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }

    private void sendReminderNotice(String title, String content) {
        // The success event is logged before the text is resolved and the notification is shown.
        AnalyticsLogger.logEventSimple(App.context, "Reminders_Send_Succ");
        String customTitle = AppHelper.resolveText(this, title);
        String customContent = AppHelper.resolveText(this, content);
        ReminderNotifier.showReminderNotification(1, 0, customTitle, customContent);
    }

    @Override
    public void onNewToken(String token) {
        // The superclass handler runs first, then the token is saved.
        super.onNewToken(token);
        PushTokenManager.saveToken(token);
    }
}
