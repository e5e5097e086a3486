package zzres;

import android.graphics.BitmapFactory;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import com.jalmeto.vcpitv.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZzResScratchTest {
    public static class A extends AppCompatActivity {
        @Override protected void onCreate(android.os.Bundle b) { setTheme(R.style.AppTheme); super.onCreate(b); }
    }
    @Test public void inflates() {
        A a = Robolectric.setupActivity(A.class);
        int[] ls = {R.layout.view_entrar, R.layout.view_criar_conta, R.layout.view_editar_perfil, R.layout.activity_editar_senha,
            R.layout.activity_esqueceu_senha, R.layout.view_perfil, R.layout.view_comentario, R.layout.activity_filtros,
            R.layout.view_noticias, R.layout.view_participe, R.layout.item_noticia, R.layout.item_participacoes};
        for (int l : ls) {
            View v = a.getLayoutInflater().inflate(l, new FrameLayout(a), false);
            System.out.println("OK " + a.getResources().getResourceEntryName(l) + " " + v.getClass().getSimpleName());
        }
        a.setContentView(R.layout.view_noticia_expandida);
        System.out.println("map " + a.getSupportFragmentManager().findFragmentById(R.id.mapNoticia));
        assertEquals(2130837692, R.drawable.video_placeholder);
        assertEquals("video_placeholder", a.getResources().getResourceEntryName(2130837692));
        android.graphics.Bitmap bm = BitmapFactory.decodeResource(a.getResources(), 2130837692);
        System.out.println("bitmap " + bm.getWidth() + "x" + bm.getHeight());
        for (int d : new int[]{R.drawable.img_curtir, R.drawable.img_curtir_click, R.drawable.circle_warning, R.drawable.circle_danger, R.drawable.circle_success})
            System.out.println("drawable " + a.getResources().getDrawable(d).getClass().getSimpleName());
        System.out.println("LoginButton " + a.findViewById(R.id.img_curtir).getClass());
    }
}
