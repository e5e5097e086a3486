/*
 * Stands in for the device's media store (Android's media provider, authority "media"), which the
 * host, Robolectric, doesn't have; TestAplicacao registers it. It keeps files by id: the
 * "scan_file" call that MediaStore.scanFile makes (a capture intent's file: EXTRA_OUTPUT) and an
 * insert with a _data value (a picture or video put "on the device") add a file and answer its
 * content URI; query answers its _data column and openFile opens it for reading or writing.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    /** Paths by id - 1. */
    private final List<String> arquivos = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private Uri adicionar(Uri colecao, String caminho) {
        arquivos.add(caminho);
        return ContentUris.withAppendedId(colecao, arquivos.size());
    }

    private String caminho(Uri uri) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        if (id < 1 || id > arquivos.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return arquivos.get((int) id - 1);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, adicionar(MediaStore.Files.getContentUri("external"), arg));
        return out;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return adicionar(uri, values.getAsString(MediaStore.MediaColumns.DATA));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        try {
            cursor.addRow(new Object[]{caminho(uri)});
        } catch (FileNotFoundException e) {
            // Unknown id: an empty cursor.
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(caminho(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports no rows, where the media provider would update the row;
        // delete below behaves the same way.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
