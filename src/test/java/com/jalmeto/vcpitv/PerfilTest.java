package com.jalmeto.vcpitv;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.jalmeto.vcpitv.views.EditarPerfilActivity;
import com.jalmeto.vcpitv.views.NavigationDrawerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static com.jalmeto.vcpitv.ParticipeTest.abrir;
import static com.jalmeto.vcpitv.ParticipeTest.clicar;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PerfilTest extends Base {

    /**
     * Reads a TextView's text by id; an id absent from the layout ends in a NullPointerException,
     * and a view that isn't a TextView ends in a ClassCastException.
     */
    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // The profile shows the stored user's name, e-mail and phone.
    @Test
    public void mostraPerfil() {
        NavigationDrawerActivity nav = entrar();
        abrir(nav, R.id.nav_perfil);
        assertEquals("Maria Souza", texto(nav, R.id.nomeUser));
        assertEquals("maria@exemplo.com", texto(nav, R.id.emailUser));
        assertEquals("(86) 99999-0000", texto(nav, R.id.telefoneUser));
    }

    // The profile's fab opens the editor; new name, phone and picture reach the backend and the stored user.
    @Test
    public void editaPerfil() throws Exception {
        NavigationDrawerActivity nav = entrar();
        // The picture is picked from the gallery below, which reads external storage, so the
        // permission is granted on the application's shadow up front.
        shadowOf(nav.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        abrir(nav, R.id.nav_perfil);
        clicar(nav, R.id.fab);
        EditarPerfilActivity tela = proxima(nav, EditarPerfilActivity.class);
        assertEquals("Maria Souza", texto(tela, R.id.edt_nome));
        digitar(tela, R.id.edt_nome, "Maria Lima");
        digitar(tela, R.id.edt_telefone, "(86) 98888-1111");
        clicar(tela, R.id.imagemUser);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent galeria = shadowOf(tela).getNextStartedActivity();
        // Answers that request with RESULT_OK and the URI from naGaleria, as a user choosing a
        // picture would.
        shadowOf(tela).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(naGaleria(tela)));
        clicar(tela, R.id.editarPerfil);
        aguardar(tela::isFinishing);
        assertEquals("Maria Lima", backend.usuario("maria@exemplo.com").get("nome").getAsString());
        assertEquals("(86) 98888-1111", backend.usuario("maria@exemplo.com").get("telefone").getAsString());
        String link = backend.usuario("maria@exemplo.com").get("link_imagem").getAsString();
        // Backend.upload numbers images upward from ultimoId 1000, so the first upload is image
        // 1001 and the link ends in a four-digit id such as image_video/1001.
        assertTrue(link.matches(".*image_video/\\d{4}"));
        // Mode 0 is MODE_PRIVATE; the "" default makes a missing key fail the assert instead of
        // throwing.
        assertEquals("Maria Lima", tela.getSharedPreferences("USER_LOGADO_VC_NA_CLUBE", 0).getString("nome", ""));
        assertEquals(link, tela.getSharedPreferences("USER_LOGADO_VC_NA_CLUBE", 0).getString("link_imagem", ""));
    }

    // Edit profile's checks: blank name, then blank phone; nothing changes.
    @Test
    public void checagensDoPerfil() {
        entrar();
        // Built directly rather than through the profile's fab; the entrar() call before it leaves
        // a signed-in user.
        EditarPerfilActivity tela = Robolectric.buildActivity(EditarPerfilActivity.class).setup().get();
        digitar(tela, R.id.edt_nome, " ");
        clicar(tela, R.id.editarPerfil);
        assertEquals("Qual é o seu nome?", alerta());
        digitar(tela, R.id.edt_nome, "Maria Lima");
        digitar(tela, R.id.edt_telefone, "");
        clicar(tela, R.id.editarPerfil);
        assertEquals("Qual é o seu telefone?", alerta());
        // After esperar the editor must still be open and the backend's name unchanged, so neither
        // refused attempt reached the server.
        esperar();
        assertFalse(tela.isFinishing());
        assertEquals("Maria Souza", backend.usuario("maria@exemplo.com").get("nome").getAsString());
    }

    private static void trocar(NavigationDrawerActivity nav, String atual, String nova) {
        abrir(nav, R.id.nav_senha);
        digitar(nav, R.id.senha, atual);
        digitar(nav, R.id.novaSenha, nova);
        digitar(nav, R.id.confirmarSenha, nova);
        clicar(nav, R.id.buttonEditarSenha);
    }

    /**
     * Backend.usuario answers a deep copy, so each call sees the latest stored value.
     */
    private String senha() {
        return backend.usuario("maria@exemplo.com").get("senha").getAsString();
    }

    // The drawer's password form changes the backend's senha, also when the user leaves it before the answer.
    @Test
    public void trocaSenha() {
        NavigationDrawerActivity nav = entrar();
        trocar(nav, "123456", "novasenha");
        ((NavigationView) nav.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_perfil, 0);
        // Runs the fragment swap now instead of on a later pass, so the password screen is really
        // replaced before waiting.
        nav.getSupportFragmentManager().executePendingTransactions();
        aguardar(() -> "novasenha".equals(senha()));
        esperar();
        // The backend compares senha with the stored one, so the second change must give the new
        // password as the current one.
        trocar(nav, "novasenha", "outrasenha");
        aguardar(() -> "Senha trocada com sucesso".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("outrasenha", senha());
    }

    // Change password's checks in order: blank current, blank new, mismatch, then a wrong current one refused.
    @Test
    public void checagensDaSenha() {
        NavigationDrawerActivity nav = entrar();
        abrir(nav, R.id.nav_senha);
        clicar(nav, R.id.buttonEditarSenha);
        assertEquals("Qual é a sua senha atual?", alerta());
        digitar(nav, R.id.senha, "errada");
        clicar(nav, R.id.buttonEditarSenha);
        assertEquals("Qual é a sua nova senha?", alerta());
        digitar(nav, R.id.novaSenha, "novasenha");
        digitar(nav, R.id.confirmarSenha, "outra");
        clicar(nav, R.id.buttonEditarSenha);
        assertEquals("Confirmação da senha inválida,  por favor tente novamente", alerta());
        digitar(nav, R.id.confirmarSenha, "novasenha");
        clicar(nav, R.id.buttonEditarSenha);
        // Every local check now passes and the request reaches the backend, which refuses with 400
        // "Senha atual incorreta." because "errada" differs from the stored senha; the alert shows
        // that message once the answer arrives.
        aguardar(() -> "Senha atual incorreta.".equals(alerta()));
        assertEquals("123456", senha());
    }
}
