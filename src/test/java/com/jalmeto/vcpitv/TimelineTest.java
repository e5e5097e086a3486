/*
 * Checks the news timeline's paging and refresh, the 401 path that signs the user out, distance
 * and program filtering, and the program picker, by driving the app's activities under Robolectric
 * against the backend. Rows are read by binding a fresh holder per position rather than by looking
 * at laid-out views. Results of child screens are carried back by hand with devolver. iniciada
 * skips permission-request intents, so the asserts see the screen that was actually opened.
 */
package com.jalmeto.vcpitv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmeto.vcpitv.entidades.Categoria;
import com.jalmeto.vcpitv.entidades.Noticia;
import com.jalmeto.vcpitv.views.EntrarActivity;
import com.jalmeto.vcpitv.views.FiltrosActivity;
import com.jalmeto.vcpitv.views.NavigationDrawerActivity;
import com.jalmeto.vcpitv.views.NoticiaExpandidaActivity;
import com.jalmeto.vcpitv.views.NoticiasVideoFragment;
import com.jalmeto.vcpitv.views.SelecionarCategoriaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TimelineTest extends Base {

    /**
     * Waits for the adapter, so callers can read rows at once.
     */
    static RecyclerView lista(Activity tela) {
        RecyclerView rv = tela.findViewById(R.id.rv_list);
        aguardar(() -> rv.getAdapter() != null);
        return rv;
    }

    /**
     * Creates and binds a new holder of view type 0 for position i, so any row can be read whether
     * or not it is on screen. The warning is suppressed because getAdapter() gives a raw Adapter,
     * which makes bindViewHolder unchecked.
     */
    @SuppressWarnings("unchecked")
    static View linha(RecyclerView rv, int i) {
        RecyclerView.ViewHolder vh = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(vh, i);
        return vh.itemView;
    }

    static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Skips the intents that Activity.requestPermissions starts, whose action ends in
     * REQUEST_PERMISSIONS. String.valueOf lets a null action through as "null". A null return
     * means nothing else was started.
     */
    static Intent iniciada(Activity a) {
        Intent i;
        do {
            i = shadowOf(a).getNextStartedActivity();
        } while (i != null && String.valueOf(i.getAction()).endsWith("REQUEST_PERMISSIONS"));
        return i;
    }

    private static List<String> titulos(RecyclerView rv) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            t.add(texto(linha(rv, i), R.id.ivTitulo));
        }
        return t;
    }

    /**
     * Replays de's result code and data into para, matched by the intent that started de, so para
     * must have started it for a result.
     */
    private static void devolver(Activity para, Activity de) {
        shadowOf(para).receiveResult(de.getIntent(), shadowOf(de).getResultCode(), shadowOf(de).getResultIntent());
    }

    // Page 0 without "G1 Piauí", scrolling to the end appends page 1, refresh clears and reloads page 0.
    @Test
    public void timeline() {
        NavigationDrawerActivity tela = entrar();
        RecyclerView rv = lista(tela);
        assertEquals(Arrays.asList("Trânsito lento na Avenida Frei Serafim", "Chuva forte alaga ruas da zona norte",
                "River vence o clássico no Albertão", "Feira de artesanato no Centro"), titulos(rv));
        // A holder that showed the video post, bound again to a photo post: a tap on the photo opens the news item.
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(1);
        rv.getAdapter().bindViewHolder(vh, 0);
        View foto = vh.itemView.findViewById(R.id.iv_noticia);
        // f and l are the window positions of the photo and the row; their difference plus 10 px
        // is a point just inside the photo's top-left corner in row coordinates. For example, a
        // photo at (16, 220) in a row at (0, 200) gives a tap at (26, 30).
        int[] f = new int[2], l = new int[2];
        foto.getLocationInWindow(f);
        vh.itemView.getLocationInWindow(l);
        tocar(vh.itemView, f[0] - l[0] + 10, f[1] - l[1] + 10);
        esperar();
        assertEquals(NoticiaExpandidaActivity.class.getName(), iniciada(tela).getComponent().getClassName());
        rv.scrollToPosition(3);
        // Scrolling to the last of the 4 rows fetches page 1, whose 3 rows bring the count to 7.
        aguardar(() -> rv.getAdapter().getItemCount() == 7);
        assertEquals(Arrays.asList("Vacinação contra a gripe começa segunda", "Parnaíba recebe festival de música",
                "Corrida de rua reúne 3 mil atletas"), titulos(rv).subList(4, 7));
        rv.scrollToPosition(0);
        ((NoticiasVideoFragment) tela.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        // The list must empty at once, before page 0 comes back.
        assertEquals(0, rv.getAdapter().getItemCount());
        aguardar(() -> rv.getAdapter().getItemCount() == 4);
        esperar();
        assertEquals("Trânsito lento na Avenida Frei Serafim", titulos(rv).get(0));
        // The count is checked again after esperar, with the list at the top, so a page appended
        // after the reload fails here.
        assertEquals(4, rv.getAdapter().getItemCount());
    }

    // A 401: a stored token the backend no longer knows asks to log in again; "Logar" drops the session.
    @Test
    public void sessaoRecusada() {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes at once, so the stale token is in place before EntrarActivity starts.
        app.getSharedPreferences("USER_LOGADO_VC_NA_CLUBE", 0).edit().putString("token", "antigo").commit();
        NavigationDrawerActivity tela = proxima(Robolectric.buildActivity(EntrarActivity.class).setup().get(),
                NavigationDrawerActivity.class);
        // Backend.logado answers 401 for a token that no user holds.
        assertEquals("Você está logado em outro dispositivo, por favor entre novamente.", aguardarAlerta());
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        // Every stored key must go, not just the token.
        aguardar(() -> app.getSharedPreferences("USER_LOGADO_VC_NA_CLUBE", 0).getAll().isEmpty());
        assertEquals(EntrarActivity.class.getName(), iniciada(tela).getComponent().getClassName());
        assertTrue(tela.isFinishing());
    }

    // Distance (with a known location) and a program picked on FiltrosActivity reload the timeline with them.
    @Test
    public void filtrar() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        Location local = new Location(LocationManager.GPS_PROVIDER);
        local.setLatitude(-2.9055);
        local.setLongitude(-41.7767);
        // Robolectric returns this fix from getLastKnownLocation for GPS_PROVIDER.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, local);
        NavigationDrawerActivity tela = entrar();
        RecyclerView rv = lista(tela);
        shadowOf(tela).clickMenuItem(R.id.filtrar_noticias);
        FiltrosActivity filtros = proxima(tela, FiltrosActivity.class);
        filtros.findViewById(R.id.selecionarDistancia).performClick();
        filtros.findViewById(R.id.selecionarPrograma).performClick();
        SelecionarCategoriaActivity sel = proxima(filtros, SelecionarCategoriaActivity.class);
        shadowOf((ListView) sel.findViewById(R.id.listaCategorias)).performItemClick(1);
        devolver(filtros, sel);
        assertEquals("Jornal Horizonte", texto(filtros.getWindow().getDecorView(), R.id.nomePrograma));
        filtros.findViewById(R.id.buscarFiltro).performClick();
        devolver(tela, filtros);
        // The list scrolls before the answer comes.
        rv.scrollBy(0, 1000);
        // Only that program's posts come back, 3 of them.
        aguardar(() -> rv.getAdapter().getItemCount() == 3);
        esperar();
        assertEquals(Arrays.asList("Parnaíba recebe festival de música", "Trânsito lento na Avenida Frei Serafim",
                "Feira de artesanato no Centro"), titulos(rv));
        // Backend.visao writes Math.round(km) + " km", and the timeline is ordered nearest first,
        // so row 0 is the 0 km post and row 1 is the one 268 km away.
        assertEquals("268 km", texto(linha(rv, 1), R.id.tv_data));
        linha(rv, 0).performClick();
        Intent aberta = iniciada(tela);
        assertEquals(NoticiaExpandidaActivity.class.getName(), aberta.getComponent().getClassName());
        // The distance reaches the opened item inside the serialized Noticia extra.
        assertEquals("0 km", ((Noticia) aberta.getSerializableExtra("noticia")).getDistancia());
        // A search without distance shows the dates again.
        shadowOf(tela).clickMenuItem(R.id.filtrar_noticias);
        filtros = proxima(tela, FiltrosActivity.class);
        filtros.findViewById(R.id.buscarFiltro).performClick();
        devolver(tela, filtros);
        aguardar(() -> rv.getAdapter().getItemCount() == 4);
        // Without coordinates Backend.km gives null, so distancia is "" and the row shows its date
        // instead.
        assertEquals("20/03/2019", texto(linha(rv, 0), R.id.tv_data));
    }

    // The programs cached at start are listed; a tap returns the picked one as "categoria".
    @Test
    public void selecionarPrograma() {
        Robolectric.buildActivity(EntrarActivity.class).setup();
        // Starting EntrarActivity fills Categoria's cached list; the picker is built only once all
        // 4 programs are there.
        aguardar(() -> Categoria.getSharedPreferencesLogList(RuntimeEnvironment.getApplication()).size() == 4);
        SelecionarCategoriaActivity tela = Robolectric.buildActivity(SelecionarCategoriaActivity.class).setup().get();
        ListView lista = tela.findViewById(R.id.listaCategorias);
        assertEquals("Esporte Horizonte", lista.getItemAtPosition(3));
        shadowOf(lista).performItemClick(3);
        assertEquals(RESULT_OK, shadowOf(tela).getResultCode());
        Categoria c = (Categoria) shadowOf(tela).getResultIntent().getSerializableExtra("categoria");
        assertEquals("Esporte Horizonte", c.getNome());
        // getId() gives an Integer, so it is unboxed for the compare.
        assertEquals(4, c.getId().intValue());
        assertTrue(tela.isFinishing());
    }
}
