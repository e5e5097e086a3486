/*
 * Collects sign-up details, plus an optional profile picture, and creates an account through two
 * chained calls on the inherited service. Tapping the picture first checks READ_EXTERNAL_STORAGE
 * and asks for it when it is missing. It then offers camera or gallery, and onActivityResult
 * stores the chosen picture in midia and previews it. On the register button, validarCampos gates
 * the flow and a progress dialog opens. When midia is set, uploadImage sends the file and passes
 * the returned id to criarContaPost; otherwise criarContaPost runs with id 0. A successful account
 * call saves the returned Usuario and opens NavigationDrawerActivity.
 */
package com.jalmeto.vcpitv.views;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalmeto.vcpitv.R;
import com.jalmeto.vcpitv.entidades.Imagem;
import com.jalmeto.vcpitv.entidades.Midia;
import com.jalmeto.vcpitv.entidades.Usuario;
import com.jalmeto.vcpitv.utils.PrivateActivity;
import com.jalmeto.vcpitv.utils.Util;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CriarContaActivity extends PrivateActivity {

    EditText nomeUser;

    EditText telefoneUser;

    EditText emailUser;

    EditText senhaUser;

    EditText confirmarSenhaUser;

    Button cadastrarUser;

    SimpleDraweeView imagemPerfil;

    /**
     * Holds the picture picked in onActivityResult. It is null until one is chosen, and whether it
     * is set decides if registering uploads a file first.
     */
    Midia midia;

    private String token_firebase;

    /**
     * These request codes let onActivityResult tell a camera result (101) from a gallery result
     * (103), so the two must stay distinct.
     */
    private static final int TIRAR_FOTO = 101;
    private static final int GALERIA_IMAGEM = 103;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to reopen the
     * picture chooser.
     */
    private static final int EXT_PERMISSION = 1;

    Usuario usuarioLogado;

// ---------------------------------------------------------------------------------------------
//                                       Eventos
// ---------------------------------------------------------------------------------------------


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        usuarioLogado = usuario.recuperarUsuario(sharedPreferences);
        setContentView(R.layout.view_criar_conta);
        // Shows the up arrow; its taps arrive as android.R.id.home in onOptionsItemSelected, which
        // closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        token_firebase = FirebaseInstanceId.getInstance().getToken();

        imagemPerfil = (SimpleDraweeView) findViewById(R.id.imagemUser);
        nomeUser = (EditText) findViewById(R.id.nomeUser);
        telefoneUser = (EditText) findViewById(R.id.telefoneUser);
        emailUser = (EditText) findViewById(R.id.emailUser);
        senhaUser = (EditText) findViewById(R.id.senhaUser);
        confirmarSenhaUser = (EditText) findViewById(R.id.confirmarSenhaUser);
        cadastrarUser = (Button) findViewById(R.id.cadastrarUser);

        cadastrarUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is sent unless validarCampos passes; on a failed check it has already
                // shown an alert for the first problem found.
                if (validarCampos()) {

                    // Opened here, before either request, and kept up across both the upload and
                    // the account call. Every failure path and the account response cancel it,
                    // while a successful upload leaves it open for criarContaPost.
                    progressDialog = ProgressDialog.show(CriarContaActivity.this, "", "Aguarde ...", true);

                    if( midia != null){
                        // The raw field text is sent untrimmed, even though validation trims some
                        // fields; for example, " ana " goes out with its spaces.
                        uploadImage(nomeUser.getText().toString(), emailUser.getText().toString(), senhaUser.getText().toString(), telefoneUser.getText().toString());
                    }else{
                        // With no picture chosen, the account is created directly with image id 0.
                        criarContaPost(nomeUser.getText().toString() , emailUser.getText().toString(), senhaUser.getText().toString(), telefoneUser.getText().toString(), 0);
                    }

                }
            }
        });

        imagemPerfil.setOnClickListener(new View.OnClickListener() {

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onClick(View view) {

                // @TargetApi only silences the lint check for requestPermissions, an API 23
                // method. If the permission is already held the chooser opens at once; otherwise
                // the grant result reopens the flow in onRequestPermissionsResult.
                if (checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED){
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, EXT_PERMISSION);

                }else {
                    choseImageProfileNull();
                }
            }
        });
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing one alert for it,
     * so each tap reports a single problem. It returns true only when every check passes. The
     * length test counts the untrimmed senha, while the match with confSenha compares trimmed
     * text: "abc12" fails at length 5, and "abc123" matches "abc123 ".
     */
    public boolean validarCampos() {
        boolean retorno = false;

        String nome = nomeUser.getText().toString();
        String telefone = telefoneUser.getText().toString();
        String email = emailUser.getText().toString();
        String senha = senhaUser.getText().toString();
        String confSenha = confirmarSenhaUser.getText().toString();

        if (nome.trim().isEmpty()) {
            Util.alert(CriarContaActivity.this, "", "Qual é o seu nome?", "Voltar");
        } else if(telefone.trim().isEmpty()) {
            Util.alert(CriarContaActivity.this, "", "Qual é o seu telefone", "Voltar");
        } else if(email.trim().isEmpty()){
            Util.alert(CriarContaActivity.this, "", "Qual é o seu e-mail?", "Voltar");
        } else if (!Util.validarEmail(email)){
            Util.alert(CriarContaActivity.this, "Atenção", "E-mail inválido, por favor tente novamente", "Voltar");
        } else if(senha.trim().isEmpty()){
            Util.alert(CriarContaActivity.this, "", "Qual é a sua senha?", "Voltar");
        } else if(senha.length() < 6){
            Util.alert(CriarContaActivity.this, "Atenção", "A senha deve ter 6 ou mais caracteres", "Voltar");
        } else if(!senha.trim().equals(confSenha.trim())){
            Util.alert(CriarContaActivity.this, "Atenção", "Confirmação da senha inválida, por favor tente novamente", "Voltar");
        } else {
            retorno = true;
        }
        return retorno;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if( item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

// ---------------------------------------------------------------------------------------------
//                                       Chamada API
// ---------------------------------------------------------------------------------------------

    // Upload da imagem de perfil.
    public void uploadImage(final String nome, final String email, final String senha, final String telefone) {

        // Sends the saved picture file as a multipart part named "imagem" with file name
        // "imagem_perfil", declared as image/png. midia must be non-null here, and the click
        // handler calls this only when it is.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), midia.getFile());
        MultipartBody.Part bodyImagem = MultipartBody.Part.createFormData("imagem", "imagem_perfil", requestFile);
        Call<Imagem> requestLogin = service.uploadMidia(bodyImagem);

        // Retrofit on Android delivers these callbacks on the main thread, so they may touch the
        // dialog and start activities.
        requestLogin.enqueue(new Callback<Imagem>() {
            @Override
            public void onResponse(Call<Imagem> call, Response<Imagem> response) {
                if (response.isSuccessful()) {
                    // Chains the account call with the server's id for the uploaded picture. The
                    // dialog opened at registration is still showing and is cancelled in
                    // criarContaPost's callbacks.
                    criarContaPost(nome , email, senha, telefone, response.body().getId());
                }
                else{
                    // A rejected upload stops the flow before any account call; the error body
                    // text goes to Util.exececaoRequest.
                    progressDialog.cancel();
                    try {
                        Util.exececaoRequest(CriarContaActivity.this, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<Imagem> call, Throwable t) {
                progressDialog.cancel();
                Util.alert(CriarContaActivity.this, "", t.getMessage(), "OK");
            }
        });
    }

    /**
     * Builds the account body as a map: "discriminador" fixed to "US", the four fields, and
     * "id_imagem", which is 0 when no picture was uploaded. Retrofit serializes the map through
     * service.criarConta.
     */
    public void criarContaPost(String nome ,String email, String senha, String telefone, Integer idImage){

        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("discriminador", "US");
        jsonParams.put("nome", nome);
        jsonParams.put("telefone", telefone);
        jsonParams.put("email", email);
        jsonParams.put("senha", senha);
        jsonParams.put("id_imagem", idImage);

        Call<Usuario> requestLogin = service.criarConta(jsonParams);

        requestLogin.enqueue(new Callback<Usuario>() {
            @Override
            public void onResponse(Call<Usuario> call, Response<Usuario> response) {
                // Cancelled first, so the dialog closes on success and on error alike.
                progressDialog.cancel();
                if( response.isSuccessful()){
                    // The returned Usuario is persisted through the inherited sharedPreferences
                    // before moving on.
                    usuario.salvarUsuario(response.body(), sharedPreferences);
                    Intent intent = new Intent(CriarContaActivity.this, NavigationDrawerActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
                    // NavigationDrawerActivity in the task. Together with finish, this keeps back
                    // from returning to the form.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }else{
                    System.out.println(response.errorBody().toString());
                    try {
                        Util.exececaoRequest(CriarContaActivity.this, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<Usuario> call, Throwable t) {
                progressDialog.cancel();
                Util.alert(CriarContaActivity.this, "", t.getMessage(), "OK");
            }
        });

    }

// ---------------------------------------------------------------------------------------------
//                                       Logica caixa de dialogo
// ---------------------------------------------------------------------------------------------

    private void choseImageProfileNull(){

        // Shows a two-item chooser; the clicked index matches the position in lista, 0 for camera
        // and 1 for gallery.
        AlertDialog.Builder mensagem = new AlertDialog.Builder(this);

        String[] lista = {"Tirar foto", "Escolher da galeria"};

        mensagem.setTitle("Foto do Usuário");

        DialogInterface.OnClickListener list = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // These extras ask for a square 250x250 crop returned inline; whether they
                        // are honored depends on the app that handles the intent.
                        takePictureIntent.putExtra("crop", "true");
                        takePictureIntent.putExtra("aspectX", 1);
                        takePictureIntent.putExtra("aspectY", 1);
                        takePictureIntent.putExtra("outputX", 250);
                        takePictureIntent.putExtra("outputY", 250);
                        takePictureIntent.putExtra("return-data", "true");
                        startActivityForResult(takePictureIntent, TIRAR_FOTO);
                        break;

                    case 1:
                        // ACTION_PICK on the external images collection returns the chosen
                        // picture's content address in data.getData().
                        Intent foto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        foto.putExtra("crop", "true");
                        foto.putExtra("aspectX", 1);
                        foto.putExtra("aspectY", 1);
                        foto.putExtra("outputX", 250);
                        foto.putExtra("outputY", 250);
                        foto.putExtra("return-data", "true");
                        startActivityForResult(foto, GALERIA_IMAGEM);
                        break;
                    default:
                        dialog.dismiss();
                }
            }
        };

        mensagem.setItems(lista, list);
        mensagem.show();
    }

// ---------------------------------------------------------------------------------------------
//                                       callback - Resultado da activity
// ---------------------------------------------------------------------------------------------

    @Override
    public void onActivityResult(int codigo, int resultado, Intent data) {
        // Cancelled or failed results leave midia and the preview as they were, and unknown
        // request codes fall through the switch.
        if(resultado == RESULT_OK) {
            switch (codigo) {
                case TIRAR_FOTO:
                    // The camera answers the bitmap in the "data" extra; a gallery pick answers the
                    // picture's content address. It is saved to external storage so uploadImage
                    // has a File to send.
                    Bitmap imagem = (Bitmap) data.getExtras().get("data");
                    midia = new Midia(imagem, Util.saveImageOnExternalStorage(imagem));
                    // The preview is set from the saved file rather than the bitmap, so what is
                    // shown is exactly what uploadImage will send.
                    imagemPerfil.setImageURI(midia.getFile().toURI().toString());
                    break;
                case GALERIA_IMAGEM:
                    // The content address is turned into a file path and decoded with 250x250 as
                    // the wanted size before the bitmap is saved.
                    Bitmap fotos = Util.decodeSampledBitmapFromFile(Util.getRealPathFromURI(this, data.getData()), 250, 250);
                    midia = new Midia(fotos, Util.saveImageOnExternalStorage(fotos));
                    imagemPerfil.setImageURI(midia.getFile().toURI().toString());
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode){
            case EXT_PERMISSION:
                // Only the first result is read, since the request asks for a single permission.
                // If it is denied or the request was interrupted, no picker opens.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    choseImageProfileNull();
                }
                break;
            default:
                break;
        }
    }
}
