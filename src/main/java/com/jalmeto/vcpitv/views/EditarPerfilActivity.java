/*
 * Lets the stored user change nome, telefone and the profile picture. onCreate reads the saved
 * Usuario, fills the fields and shows the current picture from link_imagem. Picking a picture goes
 * through the same permission check, chooser and onActivityResult steps as CriarContaActivity,
 * leaving the file in midia. On save, an upload runs first when midia is set and its id feeds
 * editarPerfilPost; otherwise the post goes out with id 0. A successful post saves the returned
 * Usuario and closes the screen.
 */
package com.jalmeto.vcpitv.views;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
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

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditarPerfilActivity extends PrivateActivity {

    Button editarPerfil;

    EditText edtNome;

    EditText edtTelefone;

    SimpleDraweeView imagemPerfil;

    /**
     * Null until onActivityResult stores a picked picture; when it is non-null, save uploads the
     * picture before posting the profile.
     */
    Midia midia = null;

    Usuario usuarioLogado;

    /**
     * Same codes as in CriarContaActivity: 101 and 103 separate camera and gallery results, and 1
     * pairs the permission request with its result.
     */
    private static final int TIRAR_FOTO = 101;
    private static final int GALERIA_IMAGEM = 103;
    private static final int EXT_PERMISSION = 1;

// ---------------------------------------------------------------------------------------------
//                                       Eventos
// ---------------------------------------------------------------------------------------------


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_editar_perfil);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The stored user supplies the current field values and the token for editarPerfilPost.
        // Its result is used without a null check, so this screen needs a saved user.
        usuarioLogado = usuario.recuperarUsuario(sharedPreferences);
        edtNome = (EditText) findViewById(R.id.edt_nome);
        edtTelefone = (EditText) findViewById(R.id.edt_telefone);
        imagemPerfil = (SimpleDraweeView) findViewById(R.id.imagemUser);
        editarPerfil = (Button) findViewById(R.id.editarPerfil);

        edtNome.setText(usuarioLogado.getNome());
        edtTelefone.setText(usuarioLogado.getTelefone());
        // The existing picture link is parsed into a Uri and shown until a new picture is picked.
        Uri uri = Uri.parse(usuarioLogado.getLink_imagem());
        imagemPerfil.setImageURI(uri);

        imagemPerfil.setOnClickListener(new View.OnClickListener() {

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onClick(View view) {

                // When the permission is missing, the chooser opens only after
                // onRequestPermissionsResult reports a grant.
                if (checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED){
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, EXT_PERMISSION);

                }else {
                    choseImageProfileNull();
                }
            }
        });

        editarPerfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only nome and telefone are checked, and only for blank text; the first blank one
                // gets an alert and nothing is sent.
                if(edtNome.getText().toString().trim().isEmpty()){
                    Util.alert(EditarPerfilActivity.this, "", "Qual é o seu nome?", "Voltar");
                } else if(edtTelefone.getText().toString().trim().isEmpty()){
                    Util.alert(EditarPerfilActivity.this, "", "Qual é o seu telefone?", "Voltar");
                } else{
                    // With a picked picture, the upload runs first and supplies the image id;
                    // otherwise id 0 is posted.
                    if(midia != null){
                        uploadImage(edtNome.getText().toString(), edtTelefone.getText().toString());
                    }else{
                        editarPerfilPost(edtNome.getText().toString(), edtTelefone.getText().toString(), 0);
                    }
                }
            }
        });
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
    public void uploadImage(final String nome, final String telefone) {

        // Uses the same multipart part as sign-up: field "imagem", file name "imagem_perfil", type
        // image/png. No progress dialog is open yet because it opens in editarPerfilPost, so
        // upload errors only show an alert.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), midia.getFile());
        MultipartBody.Part bodyImagem = MultipartBody.Part.createFormData("imagem", "imagem_perfil", requestFile);
        Call<Imagem> requestLogin = service.uploadMidia(bodyImagem);

        requestLogin.enqueue(new Callback<Imagem>() {
            @Override
            public void onResponse(Call<Imagem> call, Response<Imagem> response) {
                if (response.isSuccessful()) {
                    // The server's id for the uploaded picture goes into the profile post.
                    editarPerfilPost(nome , telefone, response.body().getId());
                }
                else{
                    try {
                        Util.exececaoRequest(EditarPerfilActivity.this, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<Imagem> call, Throwable t) {
                Util.alert(EditarPerfilActivity.this, "", t.getMessage(), "OK");
            }
        });
    }

    /**
     * Opens the progress dialog, then sends nome, telefone and id_imagem with the stored user's
     * token through service.editarPerfil. Because the dialog opens here, both the direct path and
     * the post-upload path show it, and both callbacks below cancel it.
     */
    public void editarPerfilPost(String nome, String telefone, Integer idImage){

        progressDialog = ProgressDialog.show(EditarPerfilActivity.this, "", "Aguarde ...", true);

        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("nome", nome);
        jsonParams.put("telefone", telefone);
        jsonParams.put("id_imagem", idImage);

        Call<Usuario> requestLogin = service.editarPerfil(usuarioLogado.getToken(), jsonParams);

        requestLogin.enqueue(new Callback<Usuario>() {
            @Override
            public void onResponse(Call<Usuario> call, Response<Usuario> response) {
                progressDialog.cancel();
                if( response.isSuccessful()){
                    // The returned Usuario replaces the stored one, so later reads from
                    // sharedPreferences see the new values; then the screen closes.
                    usuarioLogado.salvarUsuario(response.body(), sharedPreferences);
                    finish();
                }else{
                    try {
                        Util.exececaoRequest(EditarPerfilActivity.this, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<Usuario> call, Throwable t) {
                progressDialog.cancel();
                Util.alert(EditarPerfilActivity.this, "", t.getMessage(), "OK");
            }
        });

    }

// ---------------------------------------------------------------------------------------------
//                                       Logica caixa de dialogo
// ---------------------------------------------------------------------------------------------


    private void choseImageProfileNull(){

        AlertDialog.Builder mensagem = new AlertDialog.Builder(this);

        String[] lista = {"Tirar foto", "Escolher da galeria"};

        mensagem.setTitle("Foto do Perfil");

        DialogInterface.OnClickListener list = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The crop and size extras are only requests to the handling app.
                        // onActivityResult does not rely on them and decodes gallery picks at
                        // 250x250 itself.
                        takePictureIntent.putExtra("crop", "true");
                        takePictureIntent.putExtra("aspectX", 1);
                        takePictureIntent.putExtra("aspectY", 1);
                        takePictureIntent.putExtra("outputX", 250);
                        takePictureIntent.putExtra("outputY", 250);
                        takePictureIntent.putExtra("return-data", "true");
                        startActivityForResult(takePictureIntent, TIRAR_FOTO);
                        break;

                    case 1:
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
        // Non-OK results keep the earlier midia and preview.
        if(resultado == RESULT_OK) {
            switch (codigo) {
                case TIRAR_FOTO:
                    Bitmap imagem = (Bitmap) data.getExtras().get("data");
                    midia = new Midia(imagem, Util.saveImageOnExternalStorage(imagem));
                    // Previewing the saved file shows exactly what uploadImage will send.
                    imagemPerfil.setImageURI(midia.getFile().toURI().toString());
                    break;
                case GALERIA_IMAGEM:
                    // A pick answers the picture's content address, not a bitmap.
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
                // Only the first result is read because a single permission was requested; a
                // denial or an empty result leaves the chooser closed.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    choseImageProfileNull();
                }
                break;
            default:
                break;
        }
    }
}
