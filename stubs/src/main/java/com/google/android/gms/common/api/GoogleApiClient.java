// Stand-in for Google Play services' GoogleApiClient (play-services-base needs the Play services app of a device):
// there is nothing to reach, so connect() reports onConnected on the main looper and the connection never fails.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context contexto;
    private final Handler principal = new Handler(Looper.getMainLooper());
    private boolean conectado;
    private final Runnable conectar;

    GoogleApiClient(Context contexto, final ConnectionCallbacks callbacks) {
        this.contexto = contexto;
        conectar = () -> {
            conectado = true;
            callbacks.onConnected(null);
        };
    }

    public Context getContext() {
        return contexto;
    }

    public void connect() {
        if (!conectado) {
            principal.removeCallbacks(conectar);
            principal.post(conectar);
        }
    }

    public void disconnect() {
        principal.removeCallbacks(conectar);
        conectado = false;
    }

    public boolean isConnected() {
        return conectado;
    }

    public static class Builder {
        private final Context contexto;
        private ConnectionCallbacks callbacks;

        public Builder(Context contexto) {
            this.contexto = contexto;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /**
         * The listener is dropped, since no failure is ever reported.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Object api) {
            return this;
        }

        /**
         * Builds even when addApi was never called, unlike Play services, whose build() rejects a
         * builder with no API.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(contexto, callbacks);
        }
    }
}
