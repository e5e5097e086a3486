/*
 * Retrofit interface for the backend endpoints, resolved against LinkService.VC_NA_CLUBE by the
 * builders in PrivateActivity, PrivateFragment and FirebaseInstanceIDService. Each method returns
 * an unstarted Call that callers enqueue. The Gson converter serializes map bodies to JSON and
 * parses typed results such as Usuario or List<Noticia>. Login, account creation, password
 * recovery and upload take no token. Every other endpoint sends the user's session token as the
 * token query parameter, not as a header.
 */
package com.jalmeto.vcpitv.utils;

import com.jalmeto.vcpitv.entidades.Categoria;
import com.jalmeto.vcpitv.entidades.Comentario;
import com.jalmeto.vcpitv.entidades.Imagem;
import com.jalmeto.vcpitv.entidades.Noticia;
import com.jalmeto.vcpitv.entidades.Participacao;
import com.jalmeto.vcpitv.entidades.Usuario;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface VcNaClubeServices {

    @POST("loga_ws")
    Call<Usuario> login(@Body Map<String, Object> jsonParams);

    /**
     * The query string written into the path is sent unchanged on every call.
     */
    @POST("usuario/novo_ws?permission_redeclube=redeclubetrue")
    Call<Usuario> criarConta(@Body Map<String, Object> jsonParams);

    @POST("usuario/senha/esqueceu?permission_redeclube=redeclubetrue")
    Call<Object> recuperarSenha(@Body Map<String, String> jsonParams);

    @GET("programa/lista_ws")
    Call<List<Categoria>> recuperarCategoria(@Query("token") String token);

    @GET("posts_ws")
    Call<List<Noticia>> noticias(@Query("pagina") String pagina, @Query("token") String token);

    @GET("posts_ws/programa")
    Call<List<Noticia>> noticiasG1(@Query("token") String token, @Query("pagina") Integer pagina,
                                   @Query("idPrograma") Integer idPrograma,
                                   @Query("latitude") Double latitude, @Query("longitude") Double longitude);

    @GET("posts_ws/semprograma")
    Call<List<Noticia>> noticiasSemG1(@Query("token") String token, @Query("pagina") Integer pagina,
                                      @Query("idPrograma") Integer idPrograma,
                                      @Query("latitude") Double latitude, @Query("longitude") Double longitude);

    @POST("usuario/edita_ws")
    Call<Usuario> editarPerfil(@Query("token") String token, @Body Map<String, Object> jsonParams);

    @POST("usuario/senha/edita_ws")
    Call<Object> editarSenha(@Query("token") String token, @Body Map<String, String> jsonParams);

    @Multipart
    @POST("image_video/upload")
    Call<Imagem> uploadMidia(@Part MultipartBody.Part file);

    @POST("contribuicao/novo")
    Call<Object> enviarParticipacao(@Query("token") String token, @Body Participacao participacao);

    @GET("contribuicao/lista_ws")
    Call<List<Noticia>> noticias_usuario(@Query("pagina") String pagina, @Query("token") String token);

    /**
     * The page number goes in the query string, while the post id and type go in the JSON body.
     * ComentarioActivity always asks for page 0.
     */
    @POST("comentario/lista_ws")
    Call<List<Comentario>> buscarComentario(@Query("pagina") Integer pagina, @Query("token") String token,
                                            @Body Map<String, Object> jsonParams);

    @POST("comentario/envia_ws")
    Call<Object> enviarComentario(@Query("token") String token, @Body Map<String, Object> jsonParams);

    @POST("postIn/curtir_ws")
    Call<Object> curtir(@Query("token") String token, @Body Map<String, Object> jsonParams);

    @POST("usuario/token")
    Call<Object> atualizarTokenFirebase(@Query("token") String token, @Body Map<String, Object> jsonParams);

}
