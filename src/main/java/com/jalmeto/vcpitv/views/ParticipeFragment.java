/*
 * Collects a news-tip submission (title, description, a program picked in
 * SelecionarCategoriaActivity, a place picked in MapsActivity, an anonymity flag and up to three
 * photos or videos) and posts it as a Participacao. Each picked media item appears in the grid at
 * once while it uploads to Firebase Storage in the background. A finished upload appends its
 * download URL to midias_noticia, and a failed one takes its item back out of midias. The floating
 * button runs parametrosContribua, which validates the form and hands a built Participacao to
 * contribuaPost. contribuaPost sends it through the Retrofit service with the user's token, and on
 * success a dialog returns to the timeline. midias_noticia is read at submit time, so only uploads
 * finished by then travel with the tip.
 */
package com.jalmeto.vcpitv.views;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;

import com.jalmeto.vcpitv.R;
import com.jalmeto.vcpitv.adapters.MidiaAdapter;
import com.jalmeto.vcpitv.entidades.Categoria;
import com.jalmeto.vcpitv.entidades.Local;
import com.jalmeto.vcpitv.entidades.Midia;
import com.jalmeto.vcpitv.entidades.MidiaNoticia;
import com.jalmeto.vcpitv.entidades.Participacao;
import com.jalmeto.vcpitv.entidades.Usuario;
import com.jalmeto.vcpitv.utils.PrivateFragment;
import com.jalmeto.vcpitv.utils.Util;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParticipeFragment extends PrivateFragment{

    FloatingActionButton fab;
    /**
     * Request codes for the two picker activities; onActivityResult tells every result apart by
     * its code, so these must stay distinct from the media codes 101, 102, 104 and 105.
     */
    final int SELECIONAR_CATEGORIA = 300;
    final int RECUPERAR_LOCAL = 301;
    Categoria categoriaSelecionada;
    Local localSelecionado;

    /**
     * One code serves both the storage request from the media button and the coarse-location
     * request made in onCreateView.
     */
    private static final int EXT_PERMISSION = 1;

    EditText titulo;
    EditText endereco;
    EditText descricao;
    EditText categoria;

    CheckBox anonimo;

    ImageButton selecionarMidia;
    GridView gridView;


    /**
     * Grid items, each holding a thumbnail bitmap and a local file. Its size enforces the
     * three-item cap, and the upload failure handlers remove entries by matching the bitmap or
     * file reference.
     */
    List<Midia> midias;
    private static final int TIRAR_FOTO = 101;
    private static final int GALERIA_IMAGEM = 102;
    private static final int GRAVAR_VIDEO = 104;
    private static final int GALERIA_VIDEO = 105;

    /**
     * Loaded from shared preferences when the view is created; its token authorises the request in
     * contribuaPost.
     */
    Usuario usuarioLogado;

    /**
     * Download URLs of finished uploads, each tagged "image" or "video". Entries arrive in
     * completion order, not selection order, and are attached to the Participacao on submit.
     */
    List<MidiaNoticia> midias_noticia;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.view_participe,container,false);
        // usuario, sharedPreferences, service and tokenInvalido are not declared here and come
        // from PrivateFragment.
        usuarioLogado = usuario.recuperarUsuario(sharedPreferences);

        titulo = rootView.findViewById(R.id.titulo);
        endereco = rootView.findViewById(R.id.endereco);
        descricao = rootView.findViewById(R.id.descricao);
        categoria = rootView.findViewById(R.id.categoria);
        anonimo = rootView.findViewById(R.id.anonimo);



        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        gridView = (GridView) rootView.findViewById(R.id.gridView);

        midias = new ArrayList<>();
        midias_noticia = new ArrayList<MidiaNoticia>();


        selecionarMidia = (ImageButton) rootView.findViewById(R.id.selecionarMidia);
        // Without the storage permission a tap only asks for it; onRequestPermissionsResult does
        // not open the chooser, so the user taps again after granting.
        selecionarMidia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // At most three media items per participation
                if(midias.size() < 3){
                    if (getActivity().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                                EXT_PERMISSION);
                    else
                        choseImageProfileNull();
                }

            }
        });

        // The address field is filled only from the map picker; its result returns under
        // RECUPERAR_LOCAL and sets localSelecionado together with the field text.
        endereco.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MapsActivity.class);
                    startActivityForResult(intent, RECUPERAR_LOCAL);
            }
        });


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parametrosContribua();
            }
        });

        // The category field is filled only from the picker; its result returns under
        // SELECIONAR_CATEGORIA and sets categoriaSelecionada.
        categoria.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SelecionarCategoriaActivity.class);
                startActivityForResult(intent,SELECIONAR_CATEGORIA);
            }
        });

        // Location permission is asked up front, presumably for the map picker, with the same
        // request code as storage.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, EXT_PERMISSION);
        }
        return rootView;
    }

    /**
     * Opens a four-option chooser: the item index picks the intent and request code (0 camera
     * photo, 1 photo gallery, 2 camera video, 3 video gallery). The camera options write to the
     * fixed paths image.jpg and video.mp4 at the external storage root. onActivityResult reads
     * those same paths back, so both places must change together.
     */
    private void choseImageProfileNull() {
        AlertDialog.Builder mensagem = new AlertDialog.Builder(getActivity());
        final String[] lista = new String[]{"Tirar foto", "Galeria de fotos", "Gravar video", "Galeria de videos"};
        mensagem.setTitle("Envie fotos e videos");
        mensagem.setItems(lista, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                switch (item) {
                    case 0:
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                                new File(Environment.getExternalStorageDirectory() +
                                        File.separator + "image.jpg")));
                        startActivityForResult(takePictureIntent, TIRAR_FOTO);
                        break;
                    case 1:
                        Intent foto = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(foto, GALERIA_IMAGEM);
                        break;
                    case 2:
                        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                                new File(Environment.getExternalStorageDirectory() +
                                        File.separator + "video.mp4")));
                        startActivityForResult(takeVideoIntent, GRAVAR_VIDEO);

                        break;
                    case 3:
                        Intent video = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                        video.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        startActivityForResult(video, GALERIA_VIDEO);
                        break;

                    default:
                        dialog.dismiss();
                }

            }
        });
        mensagem.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picker results are dropped here, so nothing is added or uploaded for
        // them.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TIRAR_FOTO:
                    File file = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "image.jpg");
                    // Target size handed to Util.decodeSampledBitmapFromFile; the resulting bitmap
                    // is the one saved, shown and uploaded.
                    int targetW = 1000;
                    int targetH = 700;
                    Bitmap bitmap = Util.decodeSampledBitmapFromFile(file.getAbsolutePath(), targetW, targetH);
                    // The same bitmap instance goes into the Midia and into uploadImagem, because
                    // the failure handler finds the grid item by reference (==). Passing a copy
                    // would leave a failed item in the grid.
                    Midia midia = new Midia(bitmap, Util.saveImageOnExternalStorage(bitmap));
                    // The upload runs in the background, while the item is added to the grid right
                    // away; a failed upload takes it out again.
                    uploadImagem(bitmap,"image");
                    midias.add(midia);
                    gridView.setAdapter(new MidiaAdapter(getActivity(), midias));
                    break;
                case GALERIA_IMAGEM:
                    try {
                        // data.getData() is the picked content URI. Unlike the camera path, the
                        // gallery image is decoded without downsampling, and an IOException shows
                        // an alert and adds nothing.
                        Uri selectedImageUri = data.getData();
                        InputStream image_stream = getActivity().getContentResolver().openInputStream(selectedImageUri);
                        Bitmap bitmapGaleria = BitmapFactory.decodeStream(image_stream);
                        image_stream.close();

                        Midia midiaGaleria = new Midia(bitmapGaleria, Util.saveImageOnExternalStorage(bitmapGaleria));
                        uploadImagem(bitmapGaleria,"image");

                        midias.add(midiaGaleria);
                        gridView.setAdapter(new MidiaAdapter(getActivity(), midias));
                    } catch (IOException e) {
                        e.printStackTrace();
                        Util.alert(getActivity(), "", e.getMessage(), "OK");
                    }
                    break;

                case GRAVAR_VIDEO:
                    File video = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "video.mp4");
                    // The thumbnail comes from the recorded file, and the Midia keeps that same
                    // File object, which uploadVideo's failure handler matches by reference.
                    Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(video.getPath(),
                            MediaStore.Images.Thumbnails.MINI_KIND);
                    Midia midia_v = new Midia(thumbnail, video);

                    uploadVideo(video,"video");

                    midias.add(midia_v);
                    gridView.setAdapter(new MidiaAdapter(getActivity(), midias));
                    break;
                case GALERIA_VIDEO:
                    Uri selectedVideoUri = data.getData();

                    // The content URI is turned into a filesystem path so the video can be opened
                    // as a File for both the thumbnail and the streamed upload.
                    File videoGaleria = new File(Util.getRealPathFromURI(getActivity(), selectedVideoUri));
                    Bitmap thumbnailGaleria = ThumbnailUtils.createVideoThumbnail(videoGaleria.getPath(),
                            MediaStore.Images.Thumbnails.MINI_KIND);
                    final Midia midiaVideo = new Midia(thumbnailGaleria, videoGaleria);

                    uploadVideo(videoGaleria,"video");

                    midias.add(midiaVideo);
                    gridView.setAdapter(new MidiaAdapter(getActivity(), midias));
                    break;

                case SELECIONAR_CATEGORIA :
                    // Both picker activities return their choice as a Serializable extra under the
                    // keys "categoria" and "local".
                    categoriaSelecionada = (Categoria) data.getExtras().getSerializable("categoria");
                    categoria.setText(categoriaSelecionada.getNome());
                    break;
                case RECUPERAR_LOCAL:
                    localSelecionado = (Local) data.getExtras().getSerializable("local");
                    endereco.setText(localSelecionado.getDescricao());
                    break;
            }
        }
    }


    /**
     * Shows a non-cancellable progress dialog, compresses the bitmap to JPEG at quality 100, and
     * uploads the bytes under images/ with a random number in the name. Success closes the dialog
     * and records the download URL with tipo; failure closes it, removes the matching grid item
     * and alerts.
     */
    public void uploadImagem(final Bitmap bitmap, final String tipo){
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("Carregando imagem ...");
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.show();

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReferenceFromUrl("gs://your-project-id.appspot.com");
        StorageReference imagesRef = storageRef.child("images/imagemParticipacao"+Util.getRandomNumberInRange()+".jpeg");

        // Compress the bitmap to JPEG bytes
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();

        UploadTask uploadTask = imagesRef.putBytes(data);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Percentage of bytes sent; e.g. 300,000 of 1,200,000 bytes gives 25.0, shown as
                // 25 after the int cast.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                progressDialog.setProgress((int) progress);
                System.out.println("Upload is " + progress + "% done");
            }
        });
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                progressDialog.cancel();
                // The picture can't go with the tip: it leaves the grid and the user is told.
                for (Midia m : midias) {
                    if (m.getBitmap() == bitmap) {
                        midias.remove(m);
                        break;
                    }
                }
                // The adapter is rebuilt, as after every change to midias, so the grid reflects
                // the removal.
                gridView.setAdapter(new MidiaAdapter(getActivity(), midias));
                Util.alert(getActivity(), "", exception.getMessage(), "OK");
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Handle successful uploads on complete
                progressDialog.cancel();
                Uri downloadUrl = taskSnapshot.getDownloadUrl();
                System.out.println(downloadUrl.toString());

                // The URL's string form is stored with the type tag passed in, "image" for both
                // photo paths.
                midias_noticia.add(new MidiaNoticia(downloadUrl.toString(),tipo));
            }
        });
    }


    /**
     * Streams a video file under videos/ and records its download URL the same way as
     * uploadImagem.
     */
    public void uploadVideo(final File file, final String tipo){
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("Carregando vídeo ...");
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.show();

        try {
            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference storageRef = storage.getReferenceFromUrl("gs://your-project-id.appspot.com");
            StorageReference videosRef = storageRef.child("videos/videoParticipacao"+Util.getRandomNumberInRange()+".mp4");

            // If the file cannot be opened, the catch below only closes the dialog and logs. The
            // Midia already added in onActivityResult stays in the grid and no URL is recorded.
            InputStream stream = new FileInputStream(file);

            UploadTask uploadTask = videosRef.putStream(stream);

            uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    System.out.println("Upload x "  + taskSnapshot.getBytesTransferred());
                    System.out.println("Upload y "  + file.length());
                    // Progress is measured against the file's length on disk; e.g. 5 MB sent of a
                    // 20 MB file gives 25.
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / file.length();
                    progressDialog.setProgress((int) progress);
                    System.out.println("Upload is " + progress + "% done");
                }
            });
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // Handle successful uploads on complete
                    progressDialog.cancel();
                    Uri downloadUrl = taskSnapshot.getDownloadUrl();
                    System.out.println(downloadUrl.toString());

                    midias_noticia.add(new MidiaNoticia(downloadUrl.toString(),tipo));
                }
            });

            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    progressDialog.cancel();
                    System.out.println(exception.getMessage());
                    // The video can't go with the tip: it leaves the grid and the user is told.
                    for (Midia m : midias) {
                        // Matches by File reference, the same object onActivityResult placed in
                        // the Midia.
                        if (m.getFile() == file) {
                            midias.remove(m);
                            break;
                        }
                    }
                    gridView.setAdapter(new MidiaAdapter(getActivity(), midias));
                    Util.alert(getActivity(), "", exception.getMessage(), "OK");
                }
            });

        } catch (FileNotFoundException e) {
            progressDialog.cancel();
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Checks fields in a fixed order: title, program, location, then description. The first gap
     * shows its alert and stops. Title and description are trimmed only for the emptiness test and
     * are stored as typed. The address needs no check of its own because it is set together with
     * localSelecionado.
     */
    public void parametrosContribua(){

        if (titulo.getText().toString().trim().isEmpty()){
            Util.alert(getActivity(), "Atenção", "Qual é a notícia?", "Voltar");
        }
        else if(categoriaSelecionada == null) {
            Util.alert(getActivity(), "Atenção", "Qual é o programa? ", "Voltar");
        }
        else if (localSelecionado == null) {
            Util.alert(getActivity(), "Atenção", "Qual é a localização da notícia?", "Voltar");
        }
        else if (descricao.getText().toString().trim().isEmpty()){
            Util.alert(getActivity(), "Atenção", "Por favor, descreva a sua sugestão de notícia", "Voltar");
        }
        else {
            Participacao participacao = new Participacao();
            participacao.setConteudo(descricao.getText().toString());
            participacao.setTitulo(titulo.getText().toString());
            participacao.setEndereco(endereco.getText().toString());
            participacao.setLatitude(localSelecionado.getLatitude());
            participacao.setLongitude(localSelecionado.getLongitude());
            participacao.setIdPrograma(categoriaSelecionada.getId());
            // Anonymity goes to the server as the strings "falso" or "verdade", not as a boolean.
            if (!anonimo.isChecked())
                participacao.setAnonimo("falso");
            else
                participacao.setAnonimo("verdade");
            // Only media whose uploads have already succeeded are in midias_noticia at this point.
            participacao.setLinks_imagens(midias_noticia);
            contribuaPost(participacao);
        }
    }

    /**
     * Método responsável por enviar prticipação
     * @param participacao
     */
    public void contribuaPost(Participacao participacao) {
        // Indeterminate wait dialog, cancelled on every response and failure path below.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Aguarde ...", true);

        Call<Object> request = service.enviarParticipacao(usuarioLogado.getToken(),participacao);
        request.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    progressDialog.cancel();
                    confirmarcaoEnvio();
                } else {
                    progressDialog.cancel();
                    // A 401 means the stored token was rejected and is handled by tokenInvalido;
                    // other error codes pass the raw error body to Util.exececaoRequest.
                    if (response.code() == 401) {
                        tokenInvalido(usuarioLogado);
                    } else {
                        try {
                            System.out.println("code: " + response.code());
                            // The error body can only be read once
                            String erro = response.errorBody().string();
                            System.out.println(erro);
                            Util.exececaoRequest(getActivity(), erro);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                progressDialog.cancel();
                Util.alert(getActivity(), "", t.getMessage(), "OK");
            }
        });
    }


    /**
     * Confirms the submission. Its OK button checks the first navigation item, replaces
     * content_frame with NoticiasVideoFragment and sets the title to "Timeline". This relies on
     * the host activity having nav_view and content_frame.
     */
    public void confirmarcaoEnvio(){
        new AlertDialog.Builder(getActivity())
                .setTitle("Participação enviada com sucesso")
                .setMessage("Aguarde pelo contato da equipe da TV Horizonte")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
                        FragmentManager fm = getFragmentManager();

                        navigationView.getMenu().getItem(0).setChecked(true);
                        fm.beginTransaction().replace(R.id.content_frame, new NoticiasVideoFragment()).commit();
                        getActivity().setTitle("Timeline");
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both the storage and location requests use EXT_PERMISSION, so this branch cannot tell
        // which one was answered; it only inspects the first grant result.
        if (requestCode == EXT_PERMISSION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }
}
