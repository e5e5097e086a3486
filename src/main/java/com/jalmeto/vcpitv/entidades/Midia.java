/*
 * Holds the decoded thumbnail for display and the file to send. Unlike the other types, it is not
 * Serializable, so it cannot go into an Intent extra.
 */
package com.jalmeto.vcpitv.entidades;

import android.graphics.Bitmap;

import java.io.File;

/**
 * A picked photo or video: its thumbnail and its file.
 */
public class Midia {
    private Bitmap bitmap;
    private File file;

    public Midia(Bitmap bitmap, File file) {
        this.bitmap = bitmap;
        this.file = file;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public File getFile() {
        return file;
    }
}
