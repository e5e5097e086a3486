/*
 * Exercises the news timeline after login: opening a post into its full view, liking and unliking,
 * sharing, opening the site, comments and video playback. TimelineTest's helpers reach the list,
 * its rows and the last intent started, and doPost reads the backend's posts to confirm that each
 * change on screen was also sent. Row 0 is post 1, which has coordinates, a site link and two
 * comments; row 1 is post 2, a video post with no likes and no site link.
 */
package com.jalmeto.vcpitv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalmeto.vcpitv.entidades.Noticia;
import com.jalmeto.vcpitv.views.ComentarioActivity;
import com.jalmeto.vcpitv.views.ExibirVideoActivity;
import com.jalmeto.vcpitv.views.NavigationDrawerActivity;
import com.jalmeto.vcpitv.views.NoticiaExpandidaActivity;
import com.jalmeto.vcpitv.views.NoticiasVideoFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.jalmeto.vcpitv.TimelineTest.iniciada;
import static com.jalmeto.vcpitv.TimelineTest.linha;
import static com.jalmeto.vcpitv.TimelineTest.lista;
import static com.jalmeto.vcpitv.TimelineTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NoticiaTest extends Base {

    /**
     * Finds a post by id among the backend's posts and returns one of its arrays, such as curtidas
     * or comentarios; returns null when no post has that id.
     */
    private JsonArray doPost(int id, String campo) {
        for (JsonObject p : backend.posts()) {
            if (p.get("id").getAsInt() == id) {
                return p.getAsJsonArray(campo);
            }
        }
        return null;
    }

    /**
     * Names the activity class an explicit intent targets.
     */
    private static String aberta(Intent i) {
        return i.getComponent().getClassName();
    }

    /**
     * Sharing goes through a chooser, so the shared text is taken from the wrapped intent.
     */
    private static String compartilhado(Intent i) {
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        return ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    // A row opens the full news: texts, map only with coordinates, like and unlike, share, site, comments; video of post 2.
    @Test
    public void abrirNoticia() {
        NavigationDrawerActivity tela = entrar();
        RecyclerView rv = lista(tela);
        linha(rv, 0).performClick();
        NoticiaExpandidaActivity n = proxima(tela, NoticiaExpandidaActivity.class);
        View v = n.getWindow().getDecorView();
        assertEquals("Trânsito lento na Avenida Frei Serafim", texto(v, R.id.ivTitulo));
        assertEquals("Obras na pista deixam o trânsito lento no centro de Teresina durante a manhã.", texto(v, R.id.ivDescricao));
        assertEquals("Jornal Horizonte", texto(v, R.id.tv_categoria));
        assertEquals("2", texto(v, R.id.numero_comentarios));
        // Post 1 carries coordinates, so its map is shown.
        assertEquals(View.VISIBLE, n.findViewById(R.id.mapNoticia).getVisibility());
        // The count changes on screen at once, from 2 to 3, and the backend is then awaited until
        // it holds the same total.
        n.findViewById(R.id.img_curtir).performClick();
        assertEquals("3", texto(v, R.id.numero_curtidas));
        aguardar(() -> doPost(1, "curtidas").size() == 3);
        // A second click unlikes, taking the count from 3 back to 2 on screen and on the backend.
        n.findViewById(R.id.img_curtir).performClick();
        assertEquals("2", texto(v, R.id.numero_curtidas));
        aguardar(() -> doPost(1, "curtidas").size() == 2);
        n.findViewById(R.id.img_compartilhar).performClick();
        // The shared text begins with the title followed by ". ".
        assertTrue(compartilhado(iniciada(n)).startsWith("Trânsito lento na Avenida Frei Serafim. "));
        n.findViewById(R.id.img_link_site).performClick();
        Intent site = iniciada(n);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://tvhorizonte.example/noticias/transito-frei-serafim", site.getDataString());
        n.findViewById(R.id.img_comentario).performClick();
        assertEquals(ComentarioActivity.class.getName(), aberta(iniciada(n)));

        linha(rv, 1).performClick();
        NoticiaExpandidaActivity video = proxima(tela, NoticiaExpandidaActivity.class);
        // Post 2 has no coordinates and no site link, so both the map and the link icon are
        // hidden.
        assertEquals(View.GONE, video.findViewById(R.id.mapNoticia).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.img_link_site).getVisibility());
        // In the full view, the picture of a video post opens the player with the video link as
        // the linkVideo extra.
        video.findViewById(R.id.iv_noticia).performClick();
        Intent i = iniciada(video);
        assertEquals(ExibirVideoActivity.class.getName(), aberta(i));
        assertEquals("https://tvhorizonte.example/videos/chuva-zona-norte.mp4", i.getStringExtra("linkVideo"));
    }

    // Like toggle from a row: "" -> "1" (liked), back to "" (tipo 0 sent), backend totals; share and comments from the row.
    @Test
    public void curtirDaLinha() {
        NavigationDrawerActivity tela = entrar();
        View linha = linha(lista(tela), 1);
        // A post with no likes shows an empty label rather than "0".
        assertEquals("", texto(linha, R.id.numero_curtidas));
        linha.findViewById(R.id.img_curtir).performClick();
        assertEquals("1", texto(linha, R.id.numero_curtidas));
        aguardar(() -> doPost(2, "curtidas").size() == 1);
        linha.findViewById(R.id.img_curtir).performClick();
        // Unliking back to zero empties the label again, and the backend list shrinks to nothing.
        assertEquals("", texto(linha, R.id.numero_curtidas));
        aguardar(() -> doPost(2, "curtidas").size() == 0);
        linha.findViewById(R.id.img_compartilhar).performClick();
        assertTrue(compartilhado(iniciada(tela)).startsWith("Chuva forte alaga ruas da zona norte. "));
        linha.findViewById(R.id.img_comentario).performClick();
        Intent i = iniciada(tela);
        assertEquals(ComentarioActivity.class.getName(), aberta(i));
        // The comments screen receives the whole post as a Serializable extra, so its id can be
        // checked.
        assertEquals(2, ((Noticia) i.getSerializableExtra("noticia")).getId());
    }

    // Comments, with the blank check: existing comments listed, a blank one refused, a sent one listed, kept and counted;
    // a send that can't reach the backend closes its wait dialog.
    @Test
    public void comentar() {
        NavigationDrawerActivity tela = entrar();
        RecyclerView rv = lista(tela);
        linha(rv, 0).findViewById(R.id.img_comentario).performClick();
        ComentarioActivity c = proxima(tela, ComentarioActivity.class);
        RecyclerView comentarios = c.findViewById(R.id.recyclerView);
        // The comment list fills only after loading from the backend, so the adapter is awaited
        // before any row is read.
        aguardar(() -> comentarios.getAdapter() != null);
        // Row 1 is the second of the post's two existing comments.
        assertEquals("Melhor ir pela Miguel Rosa.", texto(linha(comentarios, 1), R.id.tv_comentario));
        digitar(c, R.id.edt_text_to_send, "  ");
        c.findViewById(R.id.send_comment).performClick();
        // A blank comment is refused locally, so the alert is already there without waiting.
        assertEquals("Qual é o seu comentário?", alerta());
        digitar(c, R.id.edt_text_to_send, "Vou evitar a avenida.");
        c.findViewById(R.id.send_comment).performClick();
        // After sending, the list grows from 2 to 3, with the new comment last and signed with the
        // logged-in user's name.
        aguardar(() -> comentarios.getAdapter().getItemCount() == 3);
        assertEquals("Maria Souza", texto(linha(comentarios, 2), R.id.tv_nome));
        assertEquals("Vou evitar a avenida.", doPost(1, "comentarios").get(2).getAsJsonObject().get("descricao").getAsString());
        ((NoticiasVideoFragment) tela.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        // The timeline is refreshed by hand and the test waits for its four rows, after which row
        // 0 shows the new count of 3.
        aguardar(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals("3", texto(linha(rv, 0), R.id.numero_comentarios));
        // With the backend out of reach, a comment ends in an alert and the wait dialog closes.
        backend.parar();
        // The field is refilled so the blank check passes and the send really tries the network.
        digitar(c, R.id.edt_text_to_send, "Sem rede.");
        c.findViewById(R.id.send_comment).performClick();
        // Passes only once no wait dialog is left showing.
        aguardar(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // The alert on screen must be the failure's, not the earlier blank-comment one.
        assertNotEquals("Qual é o seu comentário?", alerta());
    }

    // The video picture of a row opens ExibirVideoActivity titled with the text, playing the link.
    @Test
    public void assistirVideo() {
        NavigationDrawerActivity tela = entrar();
        // The picture of row 1, the video post, opens the player straight from the timeline.
        linha(lista(tela), 1).findViewById(R.id.iv_noticia).performClick();
        ExibirVideoActivity video = proxima(tela, ExibirVideoActivity.class);
        // The player is titled with the post's text rather than its headline.
        assertEquals("Veja o vídeo da chuva que caiu na madrugada.", video.getTitle().toString());
        // The URI read back through the VideoView shadow shows the link was handed to the player.
        assertEquals("https://tvhorizonte.example/videos/chuva-zona-norte.mp4",
                shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoURIString());
    }
}
