/*
 * Sends MyFirebaseMessagingService messages built as Firebase bundles and reads back what the
 * NotificationManager posted: the title, text and tap target for a notification message, a default
 * title when none is given, and nothing for a data-only message. It also checks that
 * returnFromAppbrain hands back the given default.
 */
package com.valbetec.massunfollower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.valbetec.massunfollower.util.AppUtil;
import com.valbetec.massunfollower.util.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /** Hands the service a message as Firebase would and returns what was posted. */
    private static java.util.List<Notification> receive(Bundle message) {
        // A new service is created per call, but the notification manager is shared, so the
        // returned list grows across calls in one test.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static Bundle notification(String title, String body) {
        Bundle bundle = new Bundle();
        // The gcm.n. keys carry the notification part that RemoteMessage reads; a bundle without
        // them is data-only.
        bundle.putString("gcm.n.e", "1");
        // A null title leaves the key out, so the service has to supply its own title.
        if (title != null) {
            bundle.putString("gcm.n.title", title);
        }
        bundle.putString("gcm.n.body", body);
        return bundle;
    }

    @Test
    public void notificationShowsTitleAndBodyAndOpensTheApp() {
        Notification posted = receive(notification("New followers", "3 people followed you")).get(0);
        assertEquals("New followers", shadowOf(posted).getContentTitle());
        assertEquals("3 people followed you", shadowOf(posted).getContentText());
        // Tapping the notification starts MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void untitledNotificationGetsTheDefaultTitleAndDataOnlyPostsNothing() {
        assertEquals("Love Unfollow App?", shadowOf(receive(notification(null, "hi")).get(0)).getContentTitle());

        // This bundle has no gcm.n. keys, so the message has no notification part.
        Bundle dataOnly = new Bundle();
        dataOnly.putString("kind", "sync");
        assertEquals(1, receive(dataOnly).size()); // still only the one above
    }

    @Test
    public void appBrainSettingFallsBackToTheDefault() {
        // Each call gets its default back: "5" for max_batch, and null when the default is null.
        assertEquals("5", AppUtil.returnFromAppbrain("max_batch", "5"));
        assertTrue(AppUtil.returnFromAppbrain("other", null) == null);
    }
}
