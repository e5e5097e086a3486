/*
 * Points the app's base URL at a freshly started backend before the launcher activity is built, so
 * the screen's first requests reach it. The main looper is then pumped for about a second so
 * background loads can post their results. Only after that is the view tree walked depth first and
 * drawn, so what is printed and saved is the settled first screen.
 */
package com.jalmeto.vcpitv;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmeto.vcpitv.utils.LinkService;
import com.jalmeto.vcpitv.views.EntrarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.Backend;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here (README): the backend stand-in on a loopback port, then the launcher activity under
 * Robolectric; prints the texts the screen shows and writes target/tela-inicial.png. Not a test (no "Test" suffix).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Iniciar {

    @Test
    public void iniciar() throws Exception {
        // url() gives the address actually in use, which is why it is read back rather than built
        // from the argument.
        Backend backend = Backend.iniciar(0);
        // Set before the activity is built, since the screen may already call the backend during
        // setup.
        LinkService.VC_NA_CLUBE = backend.url();
        System.out.println("Backend stand-in: " + backend.url());
        Activity tela = Robolectric.buildActivity(EntrarActivity.class).setup().get();
        // Fifty rounds of idling the main looper with 20 ms pauses, about one second in all, give
        // background work time to land on the UI.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("Tela: " + tela.getClass().getSimpleName() + " - " + tela.getTitle());
        imprimirTextos(tela.getWindow().getDecorView());
        View raiz = tela.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode lets draw put real
        // pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/tela-inicial.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Imagem da tela: target/tela-inicial.png");
        backend.parar();
    }

    private static void imprimirTextos(View view) {
        // A hidden view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty TextView, such as an unfilled EditText, is printed by its hint in
            // parentheses; a null hint prints as "(null)".
            String texto = tv.getText().length() > 0 ? tv.getText().toString() : "(" + tv.getHint() + ")";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + texto);
        }
        // A view is printed before its children, which are visited in order, so the output follows
        // the screen's layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                imprimirTextos(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
