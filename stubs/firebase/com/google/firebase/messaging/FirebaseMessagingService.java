/*
 * Stand-in for Firebase's messaging service (no served version has the API the app calls): an
 * Android service whose onMessageReceived the app overrides; messages are handed to it directly.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
