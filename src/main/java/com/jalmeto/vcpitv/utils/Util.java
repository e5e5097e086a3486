/*
 * Helpers with no shared state, called from the screens. exececaoRequest feeds alert, and
 * decodeSampledBitmapFromFile and getRealPathFromURI turn a picked media URI into a file path and
 * a small bitmap.
 */
package com.jalmeto.vcpitv.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Patterns;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Helpers shared by the screens: alerts, the backend's error message, e-mail check and pictures.
 */
public class Util {

    // An empty title or button text is left out of the dialog.
    public static void alert(Context context, String titulo, String mensagem, String botao) {
        // A null button listener means a tap on the button only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setPositiveButton(botao, null)
                .show();
    }

    public static boolean validarEmail(String email) {
        // email must not be null, because matcher needs a non-null input.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Shows the "mensagem" of the backend's error body, e.g. {"mensagem": "E-mail já cadastrado"}.
     */
    public static void exececaoRequest(Context context, String erro) {
        try {
            // A body that is not JSON, or has no "mensagem" key, throws JSONException, so no alert
            // is shown; the error is only logged.
            alert(context, "Atenção", new JSONObject(erro).getString("mensagem"), "OK");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Writes the bitmap as a PNG with a random name in the external storage root.
    public static File saveImageOnExternalStorage(Bitmap bitmap) {
        File file = new File(Environment.getExternalStorageDirectory(), "imagem" + getRandomNumberInRange() + ".png");
        try {
            // If writing fails, the exception is logged and the File is still returned, though the
            // file may be missing or partial.
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    // Decodes the file halving its size while both sides stay at least the requested ones.
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns null but fills outWidth and outHeight,
        // so the image size is known without holding its pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // For a 4000x3000 file and a 1000x750 request: 2000x1500 fits, so the value is 2; 1000x750
        // fits, so it is 4; 500x375 does not, so it stays 4 and decodes to 1000x750.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static String getRealPathFromURI(Context context, Uri uri) {
        // Asks the content provider for the DATA column, which holds the file path, and reads the
        // first row.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(0);
        cursor.close();
        return path;
    }

    public static int getRandomNumberInRange() {
        // Ranges from 0 to 999999999, used to make file names distinct.
        return new Random().nextInt(1000000000);
    }
}
