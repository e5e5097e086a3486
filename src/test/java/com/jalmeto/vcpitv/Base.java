/*
 * Each test gets a fresh backend in iniciarBackend, and the app's base URL is pointed at it, so no
 * state carries over between tests. The helpers drive screens the way a user does: typing,
 * tapping, and adding a picture to the media store. Since answers reach the UI only when the main
 * looper runs, every check that depends on a response goes through aguardar or esperar. entrar
 * chains these helpers into a full login that ends on the main screen.
 */
package com.jalmeto.vcpitv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalmeto.vcpitv.utils.LinkService;
import com.jalmeto.vcpitv.views.EntrarActivity;
import com.jalmeto.vcpitv.views.NavigationDrawerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the backend stand-in on a loopback port for each test, and the waits. Retrofit's requests run
 * on OkHttp's threads and hand their answers to the main looper, which the tests idle in a bounded loop.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Base {

    /**
     * Replaced before every test and stopped after it, so tests share no backend state.
     */
    protected Backend backend;

    @Before
    public void iniciarBackend() {
        backend = Backend.iniciar(0);
        // Must be set before any screen is built, so that every request the app makes goes to this
        // test's backend.
        LinkService.VC_NA_CLUBE = backend.url();
    }

    @After
    public void pararBackend() {
        backend.parar();
    }

    /** Idles the main looper until the condition holds, for five seconds at most. */
    protected static void aguardar(BooleanSupplier condicao) {
        // 500 rounds with a 10 ms sleep each sleep for about 5 s in all before the test fails.
        for (int i = 0; i < 500; i++) {
            // Runs the tasks queued on the main looper, including the Retrofit callbacks that
            // arrived since the last round.
            shadowOf(getMainLooper()).idle();
            if (condicao.getAsBoolean()) {
                return;
            }
            dormir();
        }
        fail("A condição não chegou a valer");
    }

    /** Lets the requests in flight answer, where a test checks that nothing more happens. */
    protected static void esperar() {
        // 30 rounds of 10 ms let late answers be handled for about 300 ms.
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idle();
            dormir();
        }
    }

    /**
     * An interrupt is rethrown unchecked so the waiting loops stop at once instead of going on.
     */
    private static void dormir() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The message of the latest alert shown, or null. */
    protected static String alerta() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message of a dialog that was shown stays readable after it is dismissed.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    protected static String aguardarAlerta() {
        aguardar(() -> alerta() != null);
        return alerta();
    }

    /** Waits for the next screen that `de` starts (permission requests passed over), checks its class and opens it. */
    protected static <T extends Activity> T proxima(Activity de, Class<T> classe) {
        // A one-element array, because the lambda can only capture effectively final variables.
        Intent[] achada = new Intent[1];
        aguardar(() -> {
            // Drains the started intents each round and stops at the first one with an explicit
            // component; intents with no component are passed over.
            for (Intent i; achada[0] == null && (i = shadowOf(de).getNextStartedActivity()) != null; ) {
                achada[0] = i.getComponent() != null ? i : null;
            }
            return achada[0] != null;
        });
        // The test fails here if the next screen is not of the expected class.
        assertEquals(classe.getName(), achada[0].getComponent().getClassName());
        // Builds the new screen from the exact intent found, so its extras reach it, and takes it
        // through the create, start and resume steps.
        return Robolectric.buildActivity(classe, achada[0]).setup().get();
    }

    protected static void digitar(Activity tela, int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
    }

    /** A tap (down, then up) at x, y in v's own pixels. */
    protected static void tocar(View v, float x, float y) {
        for (int acao : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events use time 0 and meta state 0. The view sees a full tap, so click
            // listeners fire.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, acao, x, y, 0));
        }
    }

    /** Puts a PNG picture "on the device" through the media store and answers its content URI, as a gallery pick does. */
    protected static Uri naGaleria(Activity tela) throws IOException {
        // nanoTime makes each file name unique within a run.
        File png = new File(tela.getExternalFilesDir(null), "foto" + System.nanoTime() + ".png");
        try (OutputStream saida = new FileOutputStream(png)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        ContentValues dados = new ContentValues();
        // Stores the path in the DATA column, which is the column Util.getRealPathFromURI reads
        // back.
        dados.put(MediaStore.MediaColumns.DATA, png.getPath());
        return tela.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, dados);
    }

    /** Logs the seeded user in from the launcher, the way a user does, and opens the main screen. */
    protected static NavigationDrawerActivity entrar() {
        // Starts from the launcher screen, with the credentials the backend is seeded with.
        EntrarActivity entrar = Robolectric.buildActivity(EntrarActivity.class).setup().get();
        digitar(entrar, R.id.emailUser, "maria@exemplo.com");
        digitar(entrar, R.id.passwordUser, "123456");
        ((Button) entrar.findViewById(R.id.entrarUser)).performClick();
        // Waits for the login answer and the switch to the main screen, and returns it built and
        // resumed.
        return proxima(entrar, NavigationDrawerActivity.class);
    }
}
