// Stand-in for Firebase Storage (firebase-storage is not served here, and its buckets are Google's servers):
// a bucket gs://<bucket> is the folder <java.io.tmpdir>/firebase-storage/<bucket>.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    public static FirebaseStorage getInstance() {
        // A new object on each call, not Firebase's shared default instance.
        return new FirebaseStorage();
    }

    public StorageReference getReferenceFromUrl(String gsUrl) {
        return new StorageReference(new File(System.getProperty("java.io.tmpdir"), "firebase-storage/" + gsUrl.replaceFirst("^gs://", "")));
    }
}
