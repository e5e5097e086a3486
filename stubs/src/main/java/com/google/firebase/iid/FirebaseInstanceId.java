// Stand-in for Firebase Instance ID (firebase-iid is not served here, and its tokens come from Google's servers):
// the token is made once, on the first getToken, and kept.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instancia = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instancia;
    }

    public String getToken() {
        // Never null here; Firebase's token may be null before registration completes.
        if (token == null) token = UUID.randomUUID().toString();
        return token;
    }
}
