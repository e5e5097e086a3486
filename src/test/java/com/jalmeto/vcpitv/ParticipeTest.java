/*
 * Tests the tip form, the map picker and the list of the user's own tips. The static helpers
 * script the round trips the form makes: the drawer switches to the form, pickers are opened,
 * answered and their results handed back to the form, media options are chosen and their intents
 * answered, and each upload's wait dialog is awaited before the next step. A sent tip is then read
 * from the backend's posts to check every field. For the tips list, extra tips are posted straight
 * to the backend with OkHttp and the logged-in user's token.
 */
package com.jalmeto.vcpitv;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalmeto.vcpitv.entidades.Categoria;
import com.jalmeto.vcpitv.entidades.Local;
import com.jalmeto.vcpitv.views.ComentarioActivity;
import com.jalmeto.vcpitv.views.ExibirVideoActivity;
import com.jalmeto.vcpitv.views.MapsActivity;
import com.jalmeto.vcpitv.views.NavigationDrawerActivity;
import com.jalmeto.vcpitv.views.NoticiasVideoFragment;
import com.jalmeto.vcpitv.views.SelecionarCategoriaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static com.jalmeto.vcpitv.TimelineTest.iniciada;
import static com.jalmeto.vcpitv.TimelineTest.linha;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ParticipeTest extends Base {

    /**
     * Selecting by the menu's identifier runs the same handler as a drawer tap; esperar lets the
     * fragment replacement commit before the frame's fragment is returned.
     */
    static Fragment abrir(NavigationDrawerActivity nav, int item) {
        ((NavigationView) nav.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        esperar();
        return nav.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void clicar(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Robolectric does not deliver a finished activity's result on its own, so this copies the
     * picker's result code and intent to the caller, keyed by the picker's start intent so the
     * matching request code is found.
     */
    static void devolver(Activity de, Activity tela) {
        assertTrue(tela.isFinishing());
        shadowOf(de).receiveResult(tela.getIntent(), shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
    }

    /**
     * x and y are fractions of the map view, so on a 400 by 800 view, 0.25 and 0.75 tap at (100,
     * 600); the size is read after esperar so layout has run.
     */
    static void tocar(MapsActivity mapa, float x, float y) {
        View v = mapa.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        esperar();
        tocar(v, x * v.getWidth(), y * v.getHeight());
    }

    /** Picks a media option of the tip form and answers the intent it started. */
    static Intent midia(NavigationDrawerActivity nav, int opcao) {
        // Chooser positions as used here: 0 is the camera, 1 a gallery photo and 3 a gallery
        // video.
        clicar(nav, R.id.selecionarMidia);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, opcao, opcao);
        // Returns the intent the chosen option started, so the caller can answer it.
        return shadowOf(nav).getNextStartedActivity();
    }

    static void carregar(NavigationDrawerActivity nav, Intent pedido, Intent resposta) {
        shadowOf(nav).receiveResult(pedido, Activity.RESULT_OK, resposta);
        // The latest dialog after the result is taken as the upload's wait dialog, and the wait
        // ends when it is dismissed, whatever the upload's outcome.
        Dialog envio = ShadowDialog.getLatestDialog();
        aguardar(() -> !envio.isShowing());
    }

    // A tip with program, place picked on the map, anonymous, a gallery photo, a camera photo and a
    // gallery video is held as "warning"; media whose upload failed are left out.
    @Test
    public void enviaParticipacao() throws Exception {
        NavigationDrawerActivity nav = entrar();
        // Both permissions are granted up front so no prompt interrupts the media and map steps.
        shadowOf(nav.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION);
        // The categories must be cached before the program picker opens.
        aguardar(() -> Categoria.getSharedPreferencesLogList(nav).size() == 4);
        abrir(nav, R.id.nav_participe);
        digitar(nav, R.id.titulo, "Semáforo quebrado");
        digitar(nav, R.id.descricao, "Na esquina da Frei Serafim.");
        clicar(nav, R.id.categoria);
        SelecionarCategoriaActivity sel = proxima(nav, SelecionarCategoriaActivity.class);
        ListView lista = sel.findViewById(R.id.listaCategorias);
        // Item 1 is the program whose id, 2, the backend later receives.
        lista.performItemClick(null, 1, 1);
        devolver(nav, sel);
        assertEquals("Jornal Horizonte", ((TextView) nav.findViewById(R.id.categoria)).getText().toString());
        clicar(nav, R.id.endereco);
        MapsActivity mapa = proxima(nav, MapsActivity.class);
        tocar(mapa, 0.25f, 0.75f);
        // The Local is read before devolver so the sent address and latitude can be compared with
        // it.
        Local local = (Local) shadowOf(mapa).getResultIntent().getSerializableExtra("local");
        devolver(nav, mapa);
        // Ticking anonimo is what later arrives as "verdade".
        clicar(nav, R.id.anonimo);

        Intent galeria = midia(nav, 1);
        assertEquals(Intent.ACTION_PICK, galeria.getAction());
        Uri foto = naGaleria(nav);
        // A video on the device, picked from the gallery.
        File mp4 = new File(nav.getExternalFilesDir(null), "passeata.mp4");
        // 4096 zero bytes give a non-empty video file, and only its path is registered with the
        // media store.
        Files.write(mp4.toPath(), new byte[4096]);
        ContentValues dados = new ContentValues();
        dados.put(MediaStore.MediaColumns.DATA, mp4.getPath());
        // The content Uri returned here is what the gallery pick hands back for the video.
        Uri video = nav.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, dados);
        // With the storage out of reach the uploads fail: the user is told and the media leave the grid.
        String tmp = System.getProperty("java.io.tmpdir");
        // Pointing java.io.tmpdir at a regular file makes any temp file created under it fail,
        // which is how these two uploads are made to fail; the finally block restores the old
        // value even if a wait times out.
        System.setProperty("java.io.tmpdir", File.createTempFile("storage", "").getPath());
        try {
            carregar(nav, galeria, new Intent().setData(foto));
            carregar(nav, midia(nav, 3), new Intent().setData(video));
        } finally {
            System.setProperty("java.io.tmpdir", tmp);
        }
        // At least one alert must report the failures.
        assertNotNull(alerta());
        // Neither failed item stays in the media grid.
        assertEquals(0, ((GridView) nav.findViewById(R.id.gridView)).getAdapter().getCount());
        // The same photo, picked again with storage back, uploads and stays.
        carregar(nav, midia(nav, 1), new Intent().setData(foto));
        // The camera writes its photo through the capture intent's EXTRA_OUTPUT.
        Intent camera = midia(nav, 0);
        // The capture intent carries the target Uri; writing a 30 by 20 JPEG there plays the
        // camera's part, which is why the result intent below can be null.
        try (OutputStream saida = nav.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, saida);
        }
        carregar(nav, camera, null);
        carregar(nav, midia(nav, 3), new Intent().setData(video));

        // Sending ends in a confirmation alert, so the test waits until it is the latest dialog
        // and showing before reading the backend.
        clicar(nav, R.id.fab);
        aguardar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        JsonObject dica = backend.posts().get(0);
        assertEquals("Semáforo quebrado", dica.get("titulo").getAsString());
        assertEquals("warning", dica.get("status").getAsString());
        assertEquals("maria@exemplo.com", dica.get("autor").getAsString());
        // 2 is the id of the program picked as item 1.
        assertEquals(2, dica.get("idPrograma").getAsInt());
        assertEquals("verdade", dica.get("anonimo").getAsString());
        assertEquals(local.getDescricao(), dica.get("endereco").getAsString());
        // A 1e-9 margin allows for the double's round trip through JSON.
        assertEquals(local.getLatitude(), dica.get("latitude").getAsDouble(), 1e-9);
        JsonArray midias = dica.getAsJsonArray("links_imagens");
        // Three media: the retried gallery photo and the camera photo, both image, then the video;
        // the two failed uploads are absent.
        assertEquals(3, midias.size());
        for (int i = 0; i < 3; i++) {
            JsonObject m = midias.get(i).getAsJsonObject();
            assertEquals(i < 2 ? "image" : "video", m.get("tipo").getAsString());
            // Each link must be a file URI, since new File(URI) accepts no other scheme, and the
            // file must hold bytes, so the upload really stored the data.
            assertTrue(new File(URI.create(m.get("link").getAsString())).length() > 0);
        }

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the alert returns to the timeline with item 0 checked.
        esperar();
        assertEquals("Timeline", nav.getTitle().toString());
        assertTrue(((NavigationView) nav.findViewById(R.id.nav_view)).getMenu().getItem(0).isChecked());
        assertTrue(nav.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NoticiasVideoFragment);
    }

    // A tap on the map returns RESULT_OK with that point as the Local.
    @Test
    public void escolheLocalNoMapa() {
        MapsActivity mapa = Robolectric.buildActivity(MapsActivity.class).setup().get();
        // Taps at a quarter of the width and three quarters of the height, the same point the full
        // tip test uses.
        tocar(mapa, 0.25f, 0.75f);
        assertEquals(Activity.RESULT_OK, shadowOf(mapa).getResultCode());
        Local local = (Local) shadowOf(mapa).getResultIntent().getSerializableExtra("local");
        // The tapped point must land within half a degree of latitude -45 and longitude -90.
        assertEquals(-45, local.getLatitude(), 0.5);
        assertEquals(-90, local.getLongitude(), 0.5);
        // The description starts with the latitude followed by ", ".
        assertTrue(local.getDescricao().startsWith(local.getLatitude() + ", "));
        assertTrue(mapa.isFinishing());
    }

    // The tip form's checks in order: title, program, place, description; nothing is sent.
    @Test
    public void checagensDoFormulario() {
        NavigationDrawerActivity nav = entrar();
        Fragment f = abrir(nav, R.id.nav_participe);
        // Fields are filled one at a time, so each press fails on the next check in order.
        clicar(nav, R.id.fab);
        assertEquals("Qual é a notícia?", alerta());
        digitar(nav, R.id.titulo, "Buraco");
        clicar(nav, R.id.fab);
        assertEquals("Qual é o programa? ", alerta());
        aguardar(() -> !Categoria.getSharedPreferencesLogList(nav).isEmpty());
        // Request codes 300 and 301 feed the program and the place straight into the fragment,
        // skipping the picker screens.
        f.onActivityResult(300, Activity.RESULT_OK, new Intent().putExtra("categoria", Categoria.getSharedPreferencesLogList(nav).get(1)));
        clicar(nav, R.id.fab);
        assertEquals("Qual é a localização da notícia?", alerta());
        f.onActivityResult(301, Activity.RESULT_OK, new Intent().putExtra("local", new Local("Centro", -5, -42)));
        assertEquals("Centro", ((TextView) nav.findViewById(R.id.endereco)).getText().toString());
        clicar(nav, R.id.fab);
        assertEquals("Por favor, descreva a sua sugestão de notícia", alerta());
        esperar();
        // The backend still holds its ten posts, so none of the refused presses sent anything.
        assertEquals(10, backend.posts().size());
    }

    // My tips, with the status rules: labels per status, share only for accepted (chooser), comments open; with six
    // tips, scrolling to the end of page 0 lists page 1 too; a recycled row shows its own picture and video.
    @Test
    public void minhasParticipacoes() throws Exception {
        NavigationDrawerActivity nav = entrar();
        // The stored session token authorises the direct posts below.
        String token = nav.getSharedPreferences("USER_LOGADO_VC_NA_CLUBE", 0).getString("token", "");
        // Four tips are posted for the logged-in user; only the fourth carries a video, so rows
        // with and without media exist.
        for (int i = 1; i <= 4; i++) {
            new OkHttpClient().newCall(new Request.Builder().url(backend.url() + "contribuicao/novo?token=" + token)
                    .post(RequestBody.create(MediaType.parse("application/json"), "{\"titulo\":\"Praça sem luz " + i
                            + "\",\"idPrograma\":2,\"latitude\":0,\"longitude\":0,\"links_imagens\":" + (i < 4 ? "[]"
                            : "[{\"link\":\"https://tvhorizonte.example/videos/praca.mp4\",\"tipo\":\"video\"}]") + "}"))
                    .build()).execute().close();
        }
        abrir(nav, R.id.nav_participacoes);
        RecyclerView rv = nav.findViewById(R.id.rv_participacoes);
        aguardar(() -> rv.getAdapter() != null);
        // Reaching the end of page 0 loads the next page, and six rows mean both pages are listed.
        rv.scrollToPosition(4);
        aguardar(() -> rv.getAdapter().getItemCount() == 6);
        String[] titulos = {"Praça sem luz 1", "Buraco na Rua Areolino de Abreu", "Poste apagado na minha rua"};
        String[] rotulos = {"Em análise", "Aceito", "Não aceito"};
        for (int i = 0; i < 3; i++) {
            // Rows 3 to 5 hold one tip in each status: under review, accepted and refused; only
            // the accepted one shows the share icon.
            View linha = linha(rv, i + 3);
            assertEquals(titulos[i], ((TextView) linha.findViewById(R.id.ivTitulo)).getText().toString());
            assertEquals(rotulos[i], ((TextView) linha.findViewById(R.id.textoStatus)).getText().toString());
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, linha.findViewById(R.id.img_compartilhar).getVisibility());
        }
        View aceita = linha(rv, 4);
        aceita.findViewById(R.id.img_compartilhar).performClick();
        Intent escolha = shadowOf(nav).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT).contains("Buraco na Rua Areolino de Abreu"));
        aceita.findViewById(R.id.img_comentario).performClick();
        assertEquals(ComentarioActivity.class.getName(), shadowOf(nav).getNextStartedActivity().getComponent().getClassName());
        // One holder bound in turn to a tip without media, to the video tip and to a photo tip.
        RecyclerView.ViewHolder vh = rv.getAdapter().createViewHolder(rv, 0);
        View imagem = vh.itemView.findViewById(R.id.iv_noticia);
        // Row 1, the newest tip but one, has no media; row 0, the video tip, is bound next, so the
        // picture must become visible again and open the player.
        rv.getAdapter().bindViewHolder(vh, 1);
        rv.getAdapter().bindViewHolder(vh, 0);
        assertEquals(View.VISIBLE, imagem.getVisibility());
        imagem.performClick();
        assertEquals(ExibirVideoActivity.class.getName(), iniciada(nav).getComponent().getClassName());
        // Row 4 is the accepted photo tip; clicking its picture starts nothing, so the video from
        // the earlier bind no longer applies.
        rv.getAdapter().bindViewHolder(vh, 4);
        imagem.performClick();
        assertNull(iniciada(nav));
    }
}
