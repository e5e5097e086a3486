// Stand-in for Firebase Storage's UploadTask (firebase-storage is not served here): a background thread copies
// the bytes into the local file in 64 KB steps; progress after each step, then success (download URL: the file's
// file: URI) or failure, go to the listeners on the main thread, so listeners added after put* still hear them.
// OnSuccessListener and OnFailureListener are the real ones of com.google.android.gms:play-services-tasks.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class UploadTask {
    private final List<OnProgressListener<? super TaskSnapshot>> progresso = new ArrayList<>();
    private final List<OnSuccessListener<? super TaskSnapshot>> sucesso = new ArrayList<>();
    private final List<OnFailureListener> falha = new ArrayList<>();
    private final Handler principal = new Handler(Looper.getMainLooper());

    UploadTask(final InputStream entrada, final long total, final File arquivo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long enviados = 0;
                arquivo.getParentFile().mkdirs();
                try (InputStream in = entrada; OutputStream out = new FileOutputStream(arquivo)) {
                    byte[] bloco = new byte[64 * 1024];
                    for (int n; (n = in.read(bloco)) > 0; ) {
                        out.write(bloco, 0, n);
                        enviados += n;
                        final TaskSnapshot s = new TaskSnapshot(enviados, total, null);
                        principal.post(() -> { for (OnProgressListener<? super TaskSnapshot> l : progresso) l.onProgress(s); });
                    }
                } catch (final IOException e) {
                    // Listeners get the raw IOException, not the StorageException that Firebase
                    // reports.
                    principal.post(() -> { for (OnFailureListener l : falha) l.onFailure(e); });
                    return;
                }
                final TaskSnapshot fim = new TaskSnapshot(enviados, enviados, Uri.fromFile(arquivo));
                principal.post(() -> { for (OnSuccessListener<? super TaskSnapshot> l : sucesso) l.onSuccess(fim); });
            }
        }).start();
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> l) {
        progresso.add(l);
        return this;
    }

    /**
     * A listener added after the success post has run is never called, unlike Firebase's tasks,
     * which also call late listeners with the result.
     */
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> l) {
        sucesso.add(l);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener l) {
        falha.add(l);
        return this;
    }

    public static class TaskSnapshot {
        private final long enviados, total;
        private final Uri url;

        TaskSnapshot(long enviados, long total, Uri url) {
            this.enviados = enviados;
            this.total = total;
            this.url = url;
        }

        public long getBytesTransferred() {
            return enviados;
        }

        public long getTotalByteCount() {
            return total;
        }

        public Uri getDownloadUrl() {
            return url;
        }
    }
}
