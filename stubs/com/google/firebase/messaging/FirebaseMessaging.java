// Stand-in for Firebase Cloud Messaging: FCM needs Google Play services, the project's Firebase keys
// and Firebase's servers. It hands out this installation's token, made once at random.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging
{
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance()
    {
        return instance;
    }

    public Task<String> getToken()
    {
        return Tasks.forResult(token);
    }
}
