// Stand-in for firebase-iid's FirebaseInstanceIdService (not served here): a Service that calls onTokenRefresh
// when it is started, as Firebase starts it (intent com.google.firebase.INSTANCE_ID_EVENT) when it issues a token.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
