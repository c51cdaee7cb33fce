// Stand-in for the outside sign-in SDK (no registry serves it): the service that uploads the address book.
// This stand-in has no server to upload to, so each start ends at once.
package com.digits.sdk.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ContactsUploadService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
