/*
 * Stand-in for Firebase's instance id client, which cannot start without the maker's Firebase
 * project keys and Google's servers. It keeps one instance id for the process: deleted on
 * request, and made anew when it is next asked for.
 */
package com.google.firebase.iid;

import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String id;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized void deleteInstanceId() throws IOException {
        Log.i("FirebaseInstanceId", "deleted " + id);
        id = null;
    }

    public synchronized String getInstanceId() {
        if (id == null) {
            id = UUID.randomUUID().toString();
            Log.i("FirebaseInstanceId", "new " + id);
        }
        return id;
    }
}
