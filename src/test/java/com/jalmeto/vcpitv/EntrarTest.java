/*
 * Covers the login screen: start-up routing on a stored session, e-mail and Facebook login, the
 * order of the form's checks and the forgotten-password screen. Each test opens a fresh
 * EntrarActivity through abrir, or calls entrar when it needs a logged-in state, which leaves a
 * session in the USER_LOGADO_VC_NA_CLUBE preferences. Results are read back from the backend's
 * stored users, the app's SharedPreferences and Robolectric's dialog and toast shadows. Facebook
 * login is steered by the profile handed to LoginManager.setPerfil before the button is clicked.
 */
package com.jalmeto.vcpitv;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.jalmeto.vcpitv.entidades.Categoria;
import com.jalmeto.vcpitv.entidades.Usuario;
import com.jalmeto.vcpitv.views.EntrarActivity;
import com.jalmeto.vcpitv.views.EsqueceuSenhaActivity;
import com.jalmeto.vcpitv.views.NavigationDrawerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EntrarTest extends Base {

    /**
     * setup runs create, start and resume, so the screen's start-up routing has already happened
     * when the activity is returned.
     */
    private static EntrarActivity abrir() {
        return Robolectric.buildActivity(EntrarActivity.class).setup().get();
    }

    // No session shows the login form, a stored one opens the main screen, a deleted one the form again; categories cached each start.
    @Test
    public void inicio() {
        EntrarActivity e = abrir();
        assertNotNull(e.findViewById(R.id.entrarUser));
        // Categories load in the background on every start, so the test waits until all four are
        // in the cache.
        aguardar(() -> Categoria.getSharedPreferencesLogList(e).size() == 4);
        // The session file is kept so it can be deleted at the end of the test.
        SharedPreferences sessao = entrar().getSharedPreferences("USER_LOGADO_VC_NA_CLUBE", Context.MODE_PRIVATE);
        // Clearing the category cache lets the next start show that the logged-in path refills it
        // too.
        e.getSharedPreferences("CATEGORIAS_VC_NA_CLUBE", Context.MODE_PRIVATE).edit().clear().commit();
        EntrarActivity logado = abrir();
        // With a session present, the screen hands off and finishes without its form, which is why
        // entrarUser is missing.
        assertTrue(logado.isFinishing());
        assertNull(logado.findViewById(R.id.entrarUser));
        proxima(logado, NavigationDrawerActivity.class);
        aguardar(() -> Categoria.getSharedPreferencesLogList(e).size() == 4);
        // Once the session is deleted, a new start must stay on the form.
        new Usuario().deletarUsuario(sessao);
        assertFalse(abrir().isFinishing());
    }

    // E-mail/senha login stores the session and registers the push token with the backend.
    @Test
    public void entrarRegistraToken() {
        NavigationDrawerActivity n = entrar();
        JsonObject u = backend.usuario("maria@exemplo.com");
        // The push token goes up as part of login, so it is already on the backend when entrar
        // returns, with no wait.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), u.get("token_notificacao").getAsString());
        // The session token kept on the device must equal the one the backend issued for this
        // user.
        assertEquals(u.get("token").getAsString(), new Usuario().recuperarUsuario(
                n.getSharedPreferences("USER_LOGADO_VC_NA_CLUBE", Context.MODE_PRIVATE)).getToken());
    }

    // Facebook login uploads the profile picture and logs the new user in.
    @Test
    public void entrarComFacebook() throws Exception {
        // The profile set here is the one the login button receives.
        LoginManager.setPerfil(new JSONObject().put("id", "77").put("name", "José Lima").put("email", "jose@exemplo.com"));
        EntrarActivity e = abrir();
        e.findViewById(R.id.login_button).performClick();
        proxima(e, NavigationDrawerActivity.class);
        JsonObject u = backend.usuario("jose@exemplo.com");
        assertEquals("José Lima", u.get("nome").getAsString());
        assertTrue(u.get("link_imagem").getAsString().startsWith(backend.url() + "image_video/"));
    }

    // A Facebook profile without e-mail gives the JSONException alert, no account and no wait dialog left up.
    @Test
    public void facebookSemEmail() throws Exception {
        // Leaving out "email" makes reading the profile throw JSONException, and that exception's
        // message becomes the alert text.
        LoginManager.setPerfil(new JSONObject().put("id", "78").put("name", "Sem Email"));
        EntrarActivity e = abrir();
        e.findViewById(R.id.login_button).performClick();
        assertEquals("No value for email", aguardarAlerta());
        // The wait dialog opened for the login must be dismissed on this error path, not left
        // showing.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // After background work settles, external storage must still be empty, so no profile
        // picture was saved for the failed login.
        esperar();
        assertEquals(0, Environment.getExternalStorageDirectory().list().length);
        assertFalse(e.isFinishing());
    }

    // The login form's checks, from a backend refusal back to the first check, each with its alert.
    @Test
    public void regrasDoLogin() {
        EntrarActivity e = abrir();
        // Steps run from the backend refusal back to the first check; the null row only fills the
        // e-mail, so the next row's wrong password reaches the backend, and a later malformed
        // e-mail wins over the blank password left in place.
        Object[][] passos = {
                {R.id.emailUser, "maria@exemplo.com", null},
                {R.id.passwordUser, "errada", "E-mail ou senha incorretos."},
                {R.id.passwordUser, "  ", "Qual é a sua senha?"},
                {R.id.emailUser, "maria", "E-mail inválido, por favor tente novamente"},
                {R.id.emailUser, "  ", "Qual é o seu e-mail?"}};
        for (Object[] p : passos) {
            digitar(e, (Integer) p[0], (String) p[1]);
            // A null alert means the row only fills the field, without submitting.
            if (p[2] != null) {
                e.findViewById(R.id.entrarUser).performClick();
                aguardar(() -> p[2].equals(alerta()));
            }
        }
        assertFalse(e.isFinishing());
    }

    // "Esqueceu a senha?" sends the e-mail, toasts and closes.
    @Test
    public void esqueceuSenha() {
        EsqueceuSenhaActivity s = esqueceu("maria@exemplo.com");
        // Success closes the screen only after the backend answers, so the test waits on
        // isFinishing before reading the toast.
        aguardar(s::isFinishing);
        assertEquals("E-mail enviado com sucesso", ShadowToast.getTextOfLatestToast());
    }

    // Forgotten password: blank and bad e-mail marked on the field, an unknown one refused in an alert.
    @Test
    public void regrasDoEsqueceuSenha() {
        EsqueceuSenhaActivity s = esqueceu("  ");
        EditText campo = s.findViewById(R.id.emailEsqueceuSenha);
        // Blank and malformed input are reported on the field itself, right after the click and
        // with no wait.
        assertEquals("Informe o e-mail", campo.getError().toString());
        campo.setText("maria");
        s.findViewById(R.id.enviarEsqueceuSenha).performClick();
        assertEquals("E-mail inválido", campo.getError().toString());
        campo.setText("ze@exemplo.com");
        s.findViewById(R.id.enviarEsqueceuSenha).performClick();
        // An unknown address is refused only by the backend, so that case ends in an alert that
        // must be waited for.
        assertEquals("E-mail não cadastrado.", aguardarAlerta());
        assertFalse(s.isFinishing());
    }

    /**
     * Reaches the screen through the login link, fills the e-mail and submits at once, leaving the
     * outcome for the caller to check.
     */
    private static EsqueceuSenhaActivity esqueceu(String email) {
        EntrarActivity e = abrir();
        e.findViewById(R.id.esqueceu_senha).performClick();
        EsqueceuSenhaActivity s = proxima(e, EsqueceuSenhaActivity.class);
        digitar(s, R.id.emailEsqueceuSenha, email);
        s.findViewById(R.id.enviarEsqueceuSenha).performClick();
        return s;
    }
}
