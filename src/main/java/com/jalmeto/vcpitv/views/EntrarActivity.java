/*
 * Signs a user in, either with email and password or through Facebook, then sends the device's
 * Firebase notification token to the server and opens NavigationDrawerActivity. onCreate loads the
 * stored user and requests categories, then skips the login screen when the stored token is
 * non-empty. The Facebook path runs a Graph "me" request, downloads the profile picture off the
 * main thread, uploads it as a multipart part, and posts a login carrying the returned image id;
 * the email path posts straight away. Both paths meet in loginPost, which calls registrarToken,
 * and they share one progressDialog that each error branch along the way cancels.
 */
package com.jalmeto.vcpitv.views;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalmeto.vcpitv.R;
import com.jalmeto.vcpitv.entidades.Categoria;
import com.jalmeto.vcpitv.entidades.Imagem;
import com.jalmeto.vcpitv.entidades.Usuario;
import com.jalmeto.vcpitv.utils.PrivateActivity;
import com.jalmeto.vcpitv.utils.Util;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EntrarActivity extends PrivateActivity {

    TextView criarConta;
    Button entrar;
    EditText edit_email, edit_senha;
    /**
     * Filled by whichever login path ran last: the Facebook fields come from the Graph response,
     * and email also comes from the validated form.
     */
    String email, idFacebook, nomeFacebook;
    /**
     * Request code for the storage permission prompt, matched again in onRequestPermissionsResult.
     */
    private static final int EXT_PERMISSION = 1;
    private CallbackManager callbackManager;
    private LoginButton loginButton;
    TextView esqueceu_senha;
    /**
     * User read from sharedPreferences in onCreate; its token decides whether the login screen
     * appears, and it later saves the user the server returns.
     */
    Usuario usuarioLogado;
    private String token_firebase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first, because recuperarCategorias and verificarUsuarioLogado both read this
        // user's token.
        usuarioLogado = usuario.recuperarUsuario(sharedPreferences);

        // Issued before the session check, so categories are requested whether or not a user is
        // already logged in.
        recuperarCategorias();

        verificarUsuarioLogado();
    }

    public void verificarUsuarioLogado(){

        // A non-empty stored token counts as an open session; clearing the top and finishing keeps
        // Back from returning to the login screen.
        if(!usuarioLogado.getToken().isEmpty()){

            Intent intent = new Intent(EntrarActivity.this, NavigationDrawerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);


            this.finish();
        }else{
            // The login layout is only inflated when there is no session, so the views below exist
            // only on this branch.
            setLayoutTelaInicio();
        }
    }

    /**
     * Marked for API 23 because Activity.requestPermissions only exists from that level.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void setLayoutTelaInicio(){
        setContentView(R.layout.view_entrar);

        criarConta = (TextView) findViewById(R.id.tv_register);
        entrar = (Button) findViewById(R.id.entrarUser);
        edit_email = (EditText) findViewById(R.id.emailUser);
        edit_senha = (EditText) findViewById(R.id.passwordUser);
        esqueceu_senha = (TextView) findViewById(R.id.esqueceu_senha);

        if (checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE} ,EXT_PERMISSION);
        }


        //LOGIN FACEBOOK
        loginButton = (LoginButton) findViewById(R.id.login_button);
        loginButton.setReadPermissions(Arrays.asList("public_profile, email"));

        // The manager only hears about the login if onActivityResult forwards results to it.
        callbackManager = CallbackManager.Factory.create();
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {


                // Asks for the profile of the account that owns the new access token; the fields
                // requested are set further down.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.v("Entrar", object.toString());
                                // The dialog appears only once the Graph answer arrives, not when
                                // the button is pressed.
                                progressDialog = ProgressDialog.show(EntrarActivity.this, "", "Aguarde ...",true);
                                try {
                                    idFacebook = object.getString("id");
                                    nomeFacebook = object.getString("name");
                                    // getString throws JSONException when a field is absent, for
                                    // example when email was not returned. The catch then closes
                                    // the dialog and alerts, and no upload starts.
                                    email = object.getString("email");
                                    // Hands off to an async download; the dialog stays open until
                                    // a later step succeeds or fails.
                                    salvarImagemFacebook(idFacebook, nomeFacebook, email);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.v("Entrar", e.getMessage());
                                    progressDialog.cancel();
                                    Util.alert(EntrarActivity.this, "", e.getMessage(), "Ok");
                                }
                                //Desloga o usuário
                                LoginManager.getInstance().logOut();
                            }

                        });
                Bundle parameters = new Bundle();
                // Limits the Graph response to the three keys that onCompleted reads.
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                // Sends the request in the background; onCompleted runs when the answer comes
                // back.
                request.executeAsync();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {

                // Only logged, because the progress dialog is shown only after a successful Graph
                // call.
                Log.v("Entrar", exception.getMessage());
            }
        });

        criarConta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(EntrarActivity.this, CriarContaActivity.class);
                startActivity(intent);

            }
        });

        entrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order: empty email, email format, then empty password, and only
                // the first failure alerts. An email of only spaces trims to empty and asks for
                // the email; the password is trimmed only for this test and is sent as typed.
                if (edit_email.getText().toString().trim().isEmpty()) {
                    Util.alert(EntrarActivity.this, "Atenção", "Qual é o seu e-mail?", "Voltar");
                } else if (!Util.validarEmail(edit_email.getText().toString())) {
                    Util.alert(EntrarActivity.this, "Atenção", "E-mail inválido, por favor tente novamente", "Voltar");
                } else if (edit_senha.getText().toString().trim().isEmpty()) {
                    Util.alert(EntrarActivity.this, "Atenção", "Qual é a sua senha?", "Voltar");
                } else {
                    paramsEmail(edit_email.getText().toString(), edit_senha.getText().toString());
                    email = edit_email.getText().toString();
                }

            }
        });

        esqueceu_senha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EntrarActivity.this, EsqueceuSenhaActivity.class));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the Facebook callback manager; without this the onSuccess callback
        // above never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    /***
     * Ao clicar no botão de Login do Facebook, após finalizar a primeira interação
     */
    public void salvarImagemFacebook(String userFacebookId, String nome, String email) {

        //Obtem a imagem do Facebook através do ID e salva na API
        new AsyncTask<Void, Void, Bitmap>() {

            // Builds the Graph picture address for the id at 250 by 250 pixels, opens it and
            // decodes the stream into a Bitmap; a null id returns null straight away.
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = null;
                if (userFacebookId == null)
                    return null;
                else {

                    String urlString = String.format("https://graph.facebook.com/%s/picture?width=250&height=250", userFacebookId);
                    System.out.println(urlString);


                    InputStream inputStream = null;
                    try {
                        inputStream = new URL(urlString).openStream();

                    } catch (final IOException e) {
                        e.printStackTrace();
                        // This runs off the main thread, so the dialogs are handled on it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.cancel();
                                Util.alert(EntrarActivity.this, "", e.getMessage(), "OK");
                            }
                        });
                    }
                    bitmap = BitmapFactory.decodeStream(inputStream);

                }

                return bitmap;
            }


            // Runs on the main thread; a bitmap continues to the upload, while null shows an alert
            // and closes the dialog.
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    uploadImagem(nome, email, bitmap);
                } else {

                    Util.alert(EntrarActivity.this, "", "Falha no upload da imagem do perfil", "");
                    progressDialog.cancel();
                }
            }
        }.execute();
    }

    /**
     * Writes the bitmap through Util.saveImageOnExternalStorage and sends it as an image/png part
     * named "imagem"; the server replies with an Imagem whose id goes into the login parameters.
     */
    public void uploadImagem(String nome, String email, Bitmap bitmap) {

        //Create a file object using file path
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), Util.saveImageOnExternalStorage(bitmap));
        // Create MultipartBody.Part using file request-body,file name and part name
        MultipartBody.Part bodyImagem = MultipartBody.Part.createFormData("imagem", "imagem_perfil_facebook", requestFile);

        Call<Imagem> requestLogin = service.uploadMidia(bodyImagem);

        requestLogin.enqueue(new Callback<Imagem>() {
            @Override
            public void onResponse(Call<Imagem> call, Response<Imagem> response) {
                if (response.isSuccessful()) {

                    System.out.println("ID: " + response.body().getId());

                    // Continues the chain: the uploaded image id and the Graph name and email
                    // become the Facebook login body.
                    loginPost(paramsFacebook(nome, email, response.body()));

                } else {
                    progressDialog.cancel();

                    try {
                        // The raw error body is read once as text and passed to
                        // Util.exececaoRequest.
                        Util.exececaoRequest(EntrarActivity.this, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Call<Imagem> call, Throwable t) {
                progressDialog.cancel();
                Util.alert(EntrarActivity.this, "", t.getMessage(), "OK");
            }
        });
    }

    /**
     * "USFB" marks a Facebook login, while the email path uses "US". No password is sent, and
     * id_imagem ties the account to the uploaded picture.
     */
    public Map<String, Object> paramsFacebook(String nome, String email, Imagem imagem) {
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("discriminador", "USFB");
        jsonParams.put("email", email);
        jsonParams.put("nome", nome);
        jsonParams.put("id_imagem", imagem.getId());

        return jsonParams;
    }

    /**
     * Shows the dialog before posting; loginPost's error branches or registrarToken close it.
     */
    public void paramsEmail(String email, String senha) {
        Map<String, Object> jsonParams = new HashMap<>();

        jsonParams.put("email", email);
        jsonParams.put("senha", senha);
        jsonParams.put("discriminador", "US");

        progressDialog = ProgressDialog.show(EntrarActivity.this, "", "Aguarde ...", true);

        loginPost(jsonParams);
    }

    public void loginPost(Map<String, Object> jsonParams) {

        // Shared by both login paths, which differ only in the map they pass.
        Call<Usuario> request = service.login(jsonParams);

        request.enqueue(new Callback<Usuario>() {
            @Override
            public void onResponse(Call<Usuario> call, Response<Usuario> response) {
                if (response.isSuccessful()) {

                    // The session token from the login response authorises the notification token
                    // update; because that call is async, the user is saved here before its
                    // response can navigate away.
                    registrarToken(response.body().getToken());

                    //SALVAR USUARIO NO SHARED PREFERENCES
                    usuarioLogado.salvarUsuario(response.body(), sharedPreferences);


                } else {
                    progressDialog.cancel();

                    try {
                        // The status code and error body are printed before the body text is
                        // handed to Util.exececaoRequest.
                        System.out.println(response.code());
                        System.out.println(response.errorBody().toString());
                        Util.exececaoRequest(EntrarActivity.this, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<Usuario> call, Throwable t) {

                progressDialog.cancel();
                Util.alert(EntrarActivity.this, "", t.getMessage(), "OK");

            }
        });


    }


    /**
     * Sends the Firebase instance token as "token_notificacao", with the login token as the call's
     * first argument. Only a successful response opens the main screen; otherwise the dialog
     * closes and this screen stays.
     */
    public void registrarToken(String token) {

        token_firebase = FirebaseInstanceId.getInstance().getToken();

        Map<String, Object> jsonParams = new HashMap<>();

        jsonParams.put("token_notificacao", token_firebase);

        Call<Object> request = service.atualizarTokenFirebase(token, jsonParams);

        request.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {

                    System.out.println(response.message());
                    progressDialog.cancel();

                    Intent intent = new Intent(EntrarActivity.this, NavigationDrawerActivity.class);
                    // Same navigation as verificarUsuarioLogado, so Back does not return to login
                    // after a fresh sign-in.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    EntrarActivity.this.finish();

                } else {
                    progressDialog.cancel();
                    System.out.println(response.message());

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {

                progressDialog.cancel();
                System.out.println(t.getMessage());
            }
        });


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only EXT_PERMISSION is handled; any other request code falls through and nothing
        // happens.
        switch (requestCode) {
            case EXT_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                return;
            }
        }
    }

    /**
     * Uses the stored user's token, which is empty when nobody is logged in. A successful list is
     * saved through Categoria.saveSharedPreferencesLogList, and network failures are ignored with
     * no dialog involved.
     */
    public void recuperarCategorias() {

        Call<List<Categoria>> request = service.recuperarCategoria(usuarioLogado.getToken());

        request.enqueue(new Callback<List<Categoria>>() {
            @Override
            public void onResponse(Call<List<Categoria>> call, Response<List<Categoria>> response) {
                if (response.isSuccessful()) {
                    Categoria.saveSharedPreferencesLogList(EntrarActivity.this, response.body());

                } else {

                    try {
                        Util.exececaoRequest(EntrarActivity.this, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Categoria>> call, Throwable t) {

            }
        });

    }
}
