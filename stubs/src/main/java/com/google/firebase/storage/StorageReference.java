// Stand-in for Firebase Storage's StorageReference (firebase-storage is not served here): a file under the
// bucket's local folder; put* uploads by writing that file.
package com.google.firebase.storage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

public class StorageReference {
    private final File arquivo;

    StorageReference(File arquivo) {
        this.arquivo = arquivo;
    }

    public StorageReference child(String caminho) {
        return new StorageReference(new File(arquivo, caminho));
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(new ByteArrayInputStream(bytes), bytes.length, arquivo);
    }

    /** The total of a stream is unknown (-1) until it ends, as in Firebase. */
    public UploadTask putStream(InputStream stream) {
        return new UploadTask(stream, -1, arquivo);
    }
}
