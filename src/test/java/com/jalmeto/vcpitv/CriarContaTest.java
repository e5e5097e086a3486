/*
 * Drives the account-creation screen end to end, reaching it from the login screen through
 * formulario, which fills every field with valid values so each test changes only what it checks.
 * Submissions go to the shared backend, and each test reads the stored user back by e-mail to
 * confirm the fields, picture link or push token that arrived. Every test uses its own e-mail
 * address, so the accounts it creates don't collide with each other or with the user the backend
 * already has.
 */
package com.jalmeto.vcpitv;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.jalmeto.vcpitv.utils.FirebaseInstanceIDService;
import com.jalmeto.vcpitv.views.CriarContaActivity;
import com.jalmeto.vcpitv.views.EntrarActivity;
import com.jalmeto.vcpitv.views.NavigationDrawerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CriarContaTest extends Base {

    /**
     * Starts from the login screen's register link rather than building CriarContaActivity
     * directly, so that navigation is covered too; the password and its confirmation always match,
     * and only the e-mail varies between callers.
     */
    private static CriarContaActivity formulario(String email) {
        EntrarActivity e = Robolectric.buildActivity(EntrarActivity.class).setup().get();
        e.findViewById(R.id.tv_register).performClick();
        CriarContaActivity c = proxima(e, CriarContaActivity.class);
        digitar(c, R.id.nomeUser, "Ana Lima");
        digitar(c, R.id.telefoneUser, "(86) 98888-0000");
        digitar(c, R.id.emailUser, email);
        digitar(c, R.id.senhaUser, "segredo");
        digitar(c, R.id.confirmarSenhaUser, "segredo");
        return c;
    }

    // A new account with a gallery picture is created on the backend and opens the main screen.
    @Test
    public void criarContaComFoto() throws Exception {
        CriarContaActivity c = formulario("ana@exemplo.com");
        // The permission is granted before the picture is clicked, so the gallery route runs
        // without a permission prompt.
        shadowOf(c.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        c.findViewById(R.id.imagemUser).performClick();
        AlertDialog escolha = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the chooser is the gallery, as the ACTION_PICK check below confirms; a null
        // view with equal position and id is enough for the list's click listener.
        escolha.getListView().performItemClick(null, 1, 1);
        Intent galeria = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, galeria.getAction());
        // Answers the pick as the gallery would, with a content Uri from naGaleria, so the account
        // is submitted with a picture.
        shadowOf(c).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(naGaleria(c)));
        c.findViewById(R.id.cadastrarUser).performClick();
        proxima(c, NavigationDrawerActivity.class);
        // The form finishes once the main screen opens, so Back can't return to it.
        assertTrue(c.isFinishing());
        JsonObject u = backend.usuario("ana@exemplo.com");
        assertEquals("Ana Lima", u.get("nome").getAsString());
        assertEquals("segredo", u.get("senha").getAsString());
        // The file part of the link isn't fixed by the test, so only the backend's image_video/
        // prefix is compared.
        assertTrue(u.get("link_imagem").getAsString().startsWith(backend.url() + "image_video/"));
    }

    // The new-account checks, from a backend refusal back to the first check, each with its alert.
    @Test
    public void regrasDaNovaConta() {
        // Steps run from the last check back to the first, and each one breaks one more field
        // while the earlier breakages stay in place, so the expected alert is always the earliest
        // check still failing; for example, at the "12345" step the mismatched confirmation from
        // the step before still fails, but the 5-character password is checked first.
        CriarContaActivity c = formulario("maria@exemplo.com");
        Object[][] passos = {
                {R.id.emailUser, "maria@exemplo.com", "Este e-mail já está cadastrado."},
                {R.id.confirmarSenhaUser, "outra1", "Confirmação da senha inválida, por favor tente novamente"},
                {R.id.senhaUser, "12345", "A senha deve ter 6 ou mais caracteres"},
                {R.id.senhaUser, "  ", "Qual é a sua senha?"},
                {R.id.emailUser, "ana@", "E-mail inválido, por favor tente novamente"},
                {R.id.emailUser, "  ", "Qual é o seu e-mail?"},
                {R.id.telefoneUser, "  ", "Qual é o seu telefone"},
                {R.id.nomeUser, "  ", "Qual é o seu nome?"}};
        for (Object[] p : passos) {
            digitar(c, (Integer) p[0], (String) p[1]);
            c.findViewById(R.id.cadastrarUser).performClick();
            // Waits for the alert text instead of asserting it at once because the first step's
            // refusal comes back from the backend.
            aguardar(() -> p[2].equals(alerta()));
        }
        // No step may have reached the main screen.
        assertFalse(c.isFinishing());
    }

    // With a session stored, a refreshed push token is forwarded to the backend.
    @Test
    public void tokenRenovadoEnviado() {
        CriarContaActivity c = formulario("rui@exemplo.com");
        // Submits the form as filled, with no picture.
        c.findViewById(R.id.cadastrarUser).performClick();
        proxima(c, NavigationDrawerActivity.class);
        // The token must be absent after sign-up, so the later check proves it came from the
        // refresh service.
        assertFalse(backend.usuario("rui@exemplo.com").has("token_notificacao"));
        // startCommand runs the token-refresh service directly, relying on the session the sign-up
        // above left behind.
        Robolectric.buildService(FirebaseInstanceIDService.class).create().startCommand(0, 1);
        // Forwarding the token is asynchronous, so the test waits for the field to appear before
        // comparing its value.
        aguardar(() -> backend.usuario("rui@exemplo.com").has("token_notificacao"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                backend.usuario("rui@exemplo.com").get("token_notificacao").getAsString());
    }
}
