// Stand-in for the Facebook SDK's CallbackManager (facebook-login: a sign-in service that can't be reached here).
// The stand-in LoginButton answers its tap itself, with no Facebook activity, so no result comes back here.
// create(), where the Facebook flow starts, installs the answer of Facebook's server for the profile pictures that
// EntrarActivity reads with java.net.URL: an https handler giving graph.facebook.com a plain PNG and refusing
// every other https host (there is no network here).
package com.facebook;

import android.content.Intent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import javax.imageio.ImageIO;

public class CallbackManager {
    /**
     * Always returns false and passes nothing on, unlike the SDK's manager, which hands the login
     * activity's result to the registered callbacks.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            try {
                URL.setURLStreamHandlerFactory(p -> "https".equals(p) ? new Graph() : null);
            } catch (Error jaInstalado) {
                // the JVM takes one factory only: it is already in place
            }
            return new CallbackManager();
        }
    }

    static class Graph extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL u) {
            return new URLConnection(u) {
                @Override
                public void connect() {
                }

                @Override
                public InputStream getInputStream() throws IOException {
                    if (!"graph.facebook.com".equals(url.getHost())) throw new IOException("Sem rede: " + url.getHost());
                    BufferedImage foto = new BufferedImage(250, 250, BufferedImage.TYPE_INT_RGB);
                    Graphics2D g = foto.createGraphics();
                    g.setColor(new Color(0x3B5998));
                    g.fillRect(0, 0, 250, 250);
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(foto, "png", png);
                    return new ByteArrayInputStream(png.toByteArray());
                }
            };
        }
    }
}
