/*
 * Stands in for the app's backend server, the API behind VcNaClubeServices that the app reaches
 * through LinkService.VC_NA_CLUBE. A JDK HttpServer on 127.0.0.1 keeps users, programs, posts,
 * likes, comments, tips and uploaded images in memory, starting from backend/seed.json. Every
 * answer is worked out from that state and the request; a refusal answers 4xx {"mensagem": ...}
 * (401 for an unknown session token).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class Backend implements HttpHandler {

    /** Posts and tips per page; comments per page. */
    static final int POR_PAGINA = 5, COMENTARIOS_POR_PAGINA = 20;

    private final HttpServer server;
    private final Map<String, JsonObject> usuarios = new LinkedHashMap<>(); // by e-mail
    private final List<JsonObject> posts = new ArrayList<>(); // newest first
    private final Map<Integer, byte[]> imagens = new HashMap<>(); // PNG bytes by id
    private JsonArray programas;
    /** Last id given to a new post, comment or image; the seed's ids stay below it. */
    private int ultimoId = 1000;

    /** Starts the server on 127.0.0.1 at port (0 = any free port), loaded with the seed. */
    public static Backend iniciar(int port) {
        try {
            return new Backend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        ByteArrayOutputStream seed = new ByteArrayOutputStream();
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            copiar(in, seed);
        }
        JsonObject s = new JsonParser().parse(seed.toString("UTF-8").replace("{base}", url())).getAsJsonObject();
        programas = s.getAsJsonArray("programas");
        for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("imagens").entrySet()) {
            imagens.put(Integer.valueOf(e.getKey()), png(Integer.parseInt(e.getValue().getAsString(), 16)));
        }
        for (JsonElement u : s.getAsJsonArray("usuarios")) {
            criarUsuario(u.getAsJsonObject());
        }
        for (JsonElement e : s.getAsJsonArray("posts")) {
            JsonObject p = e.getAsJsonObject();
            padrao(p, "tipo", new JsonPrimitive("noticia"));
            padrao(p, "status", new JsonPrimitive("success"));
            padrao(p, "latitude", new JsonPrimitive(0));
            padrao(p, "longitude", new JsonPrimitive(0));
            padrao(p, "curtidas", new JsonArray());
            padrao(p, "comentarios", new JsonArray());
            comPrograma(p);
            posts.add(p);
        }
        server.start();
    }

    /** The base URL, "http://127.0.0.1:PORT/", for LinkService.VC_NA_CLUBE. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void parar() {
        server.stop(0);
    }

    /** A copy of the stored user with this e-mail (senha, token, token_notificacao included), or null. */
    public synchronized JsonObject usuario(String email) {
        JsonObject u = usuarios.get(email);
        return u == null ? null : u.deepCopy();
    }

    /** Copies of all stored posts, tips included (tipo "participacao", with "autor"), newest first. */
    public synchronized List<JsonObject> posts() {
        List<JsonObject> copia = new ArrayList<>();
        for (JsonObject p : posts) {
            copia.add(p.deepCopy());
        }
        return copia;
    }

    @Override
    public synchronized void handle(HttpExchange t) throws IOException {
        String rota = t.getRequestURI().getPath().substring(1);
        ByteArrayOutputStream corpo = new ByteArrayOutputStream();
        copiar(t.getRequestBody(), corpo);
        try {
            if (t.getRequestMethod().equals("GET") && rota.matches("image_video/\\d+")) {
                byte[] imagem = imagens.get(Integer.valueOf(rota.substring(12)));
                if (imagem == null) {
                    throw new Recusa(404, "Imagem não encontrada.");
                }
                enviar(t, 200, "image/png", imagem);
            } else {
                JsonElement r = responder(rota, consulta(t.getRequestURI().getRawQuery()),
                        t.getRequestHeaders().getFirst("Content-Type"), corpo.toByteArray());
                enviar(t, 200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Recusa e) {
            enviar(t, e.codigo, "application/json; charset=utf-8",
                    mensagem(e.getMessage()).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement responder(String rota, Map<String, String> q, String tipoConteudo, byte[] corpo) {
        if (rota.equals("image_video/upload")) {
            return upload(tipoConteudo, corpo);
        }
        JsonObject b = corpo.length == 0 ? new JsonObject()
                : new JsonParser().parse(new String(corpo, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject u;
        switch (rota) {
            case "programa/lista_ws":
                return programas;
            case "loga_ws":
                u = usuarios.get(texto(b, "email"));
                if (texto(b, "discriminador").equals("USFB")) {
                    if (u == null) {
                        u = criarUsuario(b);
                    }
                } else if (u == null || texto(b, "senha").isEmpty() || !texto(u, "senha").equals(texto(b, "senha"))) {
                    throw new Recusa(400, "E-mail ou senha incorretos.");
                }
                return sessao(u);
            case "usuario/novo_ws":
                if (usuarios.containsKey(texto(b, "email"))) {
                    throw new Recusa(400, "Este e-mail já está cadastrado.");
                }
                return sessao(criarUsuario(b));
            case "usuario/senha/esqueceu":
                if (!usuarios.containsKey(texto(b, "email"))) {
                    throw new Recusa(400, "E-mail não cadastrado.");
                }
                return mensagem("Enviamos as instruções para o seu e-mail.");
            case "usuario/edita_ws":
                u = logado(q);
                u.addProperty("nome", texto(b, "nome"));
                u.addProperty("telefone", texto(b, "telefone"));
                if (numero(b, "id_imagem") != 0) {
                    foto(u, numero(b, "id_imagem"));
                }
                return resumo(u);
            case "usuario/senha/edita_ws":
                u = logado(q);
                if (!texto(u, "senha").equals(texto(b, "senha"))) {
                    throw new Recusa(400, "Senha atual incorreta.");
                }
                u.addProperty("senha", texto(b, "novaSenha"));
                return mensagem("Senha alterada.");
            case "usuario/token":
                logado(q).addProperty("token_notificacao", texto(b, "token_notificacao"));
                return mensagem("Token registrado.");
            case "posts_ws/semprograma":
                return timeline(logado(q), q);
            case "postIn/curtir_ws":
                return curtir(logado(q), b);
            case "comentario/lista_ws":
                logado(q);
                return pagina(post(numero(b, "idPost")).getAsJsonArray("comentarios"), q, COMENTARIOS_POR_PAGINA);
            case "comentario/envia_ws":
                return comentar(logado(q), b);
            case "contribuicao/novo":
                return contribuir(logado(q), b);
            case "contribuicao/lista_ws":
                u = logado(q);
                JsonArray dicas = new JsonArray();
                for (JsonObject p : posts) {
                    if (texto(p, "autor").equals(texto(u, "email"))) {
                        dicas.add(visao(p, u, q));
                    }
                }
                return pagina(dicas, q, POR_PAGINA);
            default:
                throw new Recusa(404, "Endereço não encontrado.");
        }
    }

    private JsonObject criarUsuario(JsonObject b) {
        JsonObject u = new JsonObject();
        for (String campo : new String[]{"nome", "email", "senha", "telefone"}) {
            u.addProperty(campo, texto(b, campo));
        }
        foto(u, numero(b, "id_imagem"));
        usuarios.put(texto(u, "email"), u);
        return u;
    }

    /** id 0 means no picture. */
    private void foto(JsonObject u, int idImagem) {
        u.addProperty("id_imagem", idImagem);
        u.addProperty("link_imagem", idImagem == 0 ? "" : url() + "image_video/" + idImagem);
    }

    /** A login: a fresh token (any earlier one stops working) and the Usuario the app keeps. */
    private JsonObject sessao(JsonObject u) {
        u.addProperty("token", UUID.randomUUID().toString());
        return resumo(u);
    }

    private JsonObject resumo(JsonObject u) {
        JsonObject r = new JsonObject();
        for (String campo : new String[]{"token", "nome", "email", "telefone", "link_imagem"}) {
            r.add(campo, u.get(campo));
        }
        return r;
    }

    private JsonObject logado(Map<String, String> q) {
        for (JsonObject u : usuarios.values()) {
            if (q.containsKey("token") && q.get("token").equals(texto(u, "token"))) {
                return u;
            }
        }
        throw new Recusa(401, "Sessão expirada, entre novamente.");
    }

    /** Newest first; with the user's coordinates, nearest first and posts without a place last. */
    private JsonArray timeline(JsonObject u, Map<String, String> q) {
        List<JsonObject> noticias = new ArrayList<>();
        for (JsonObject p : posts) {
            if (texto(p, "tipo").equals("noticia") && (!q.containsKey("idPrograma")
                    || Integer.parseInt(q.get("idPrograma")) == numero(p, "idPrograma"))) {
                noticias.add(p);
            }
        }
        noticias.sort(Comparator.comparing(p -> km(p, q), Comparator.nullsLast(Comparator.naturalOrder())));
        JsonArray lista = new JsonArray();
        for (JsonObject p : noticias) {
            lista.add(visao(p, u, q));
        }
        return pagina(lista, q, POR_PAGINA);
    }

    /** Km from q's coordinates to the post; null without them or without the post's place (0, 0). */
    private static Double km(JsonObject p, Map<String, String> q) {
        double lat = p.get("latitude").getAsDouble(), lon = p.get("longitude").getAsDouble();
        if (!q.containsKey("latitude") || !q.containsKey("longitude") || (lat == 0 && lon == 0)) {
            return null;
        }
        return km(Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude")), lat, lon);
    }

    /** The post as the app reads it: this user's tipoCurtida, the totals, and distancia from q's coordinates. */
    private JsonObject visao(JsonObject p, JsonObject u, Map<String, String> q) {
        JsonObject v = p.deepCopy();
        JsonArray curtidas = (JsonArray) v.remove("curtidas");
        v.addProperty("tipoCurtida", curtidas.contains(u.get("email")) ? 1 : 0);
        v.addProperty("totalCurtidas", curtidas.size());
        v.addProperty("totalComentarios", ((JsonArray) v.remove("comentarios")).size());
        v.remove("autor");
        Double km = km(p, q);
        v.addProperty("distancia", km == null ? "" : Math.round(km) + " km");
        return v;
    }

    /** Great-circle distance (haversine). */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    /** Page "pagina" (from 0) of the list. */
    private JsonArray pagina(JsonArray lista, Map<String, String> q, int tamanho) {
        int inicio = (q.containsKey("pagina") ? Integer.parseInt(q.get("pagina")) : 0) * tamanho;
        JsonArray r = new JsonArray();
        for (int i = inicio; i < lista.size() && i < inicio + tamanho; i++) {
            r.add(lista.get(i));
        }
        return r;
    }

    private JsonObject post(int id) {
        for (JsonObject p : posts) {
            if (numero(p, "id") == id) {
                return p;
            }
        }
        throw new Recusa(404, "Notícia não encontrada.");
    }

    /** tipo 1 likes, 0 unlikes; answers the post with its new totals. */
    private JsonObject curtir(JsonObject u, JsonObject b) {
        JsonObject p = post(numero(b, "idPost"));
        JsonArray curtidas = p.getAsJsonArray("curtidas");
        curtidas.remove(u.get("email"));
        if (numero(b, "tipo") == 1) {
            curtidas.add(u.get("email"));
        }
        return visao(p, u, new HashMap<String, String>());
    }

    private JsonObject comentar(JsonObject u, JsonObject b) {
        JsonObject c = new JsonObject();
        c.addProperty("id", ++ultimoId);
        c.addProperty("descricao", texto(b, "descricao"));
        c.addProperty("nome", texto(u, "nome"));
        c.addProperty("link_imagem", texto(u, "link_imagem"));
        c.addProperty("data", hoje());
        post(numero(b, "idPost")).getAsJsonArray("comentarios").add(c);
        return c;
    }

    /** Keeps the Participacao as this user's post, under review ("warning"). */
    private JsonObject contribuir(JsonObject u, JsonObject p) {
        p.addProperty("id", ++ultimoId);
        p.addProperty("data", hoje());
        p.addProperty("linkSite", "");
        p.addProperty("status", "warning");
        p.addProperty("tipo", "participacao");
        p.addProperty("autor", texto(u, "email"));
        p.add("curtidas", new JsonArray());
        p.add("comentarios", new JsonArray());
        comPrograma(p);
        posts.add(0, p);
        return visao(p, u, new HashMap<String, String>());
    }

    /** Fills programa and linkPrograma from idPrograma. */
    private void comPrograma(JsonObject p) {
        for (JsonElement e : programas) {
            JsonObject programa = e.getAsJsonObject();
            if (numero(programa, "id") == numero(p, "idPrograma")) {
                p.addProperty("programa", texto(programa, "nome"));
                p.addProperty("linkPrograma", texto(programa, "imagem"));
                return;
            }
        }
        throw new Recusa(400, "Programa não encontrado.");
    }

    /** Keeps the multipart part named "imagem" and answers its id. */
    private JsonObject upload(String tipoConteudo, byte[] corpo) {
        String limite = "--" + tipoConteudo.substring(tipoConteudo.indexOf("boundary=") + 9);
        for (String parte : new String(corpo, StandardCharsets.ISO_8859_1).split(Pattern.quote(limite))) {
            int fim = parte.indexOf("\r\n\r\n");
            if (fim > 0 && parte.substring(0, fim).contains("name=\"imagem\"")) {
                imagens.put(++ultimoId, parte.substring(fim + 4, parte.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                JsonObject r = new JsonObject();
                r.addProperty("id", ultimoId);
                return r;
            }
        }
        throw new Recusa(400, "Nenhuma imagem enviada.");
    }

    /** A plain square PNG of one colour, for the seed's pictures. */
    private static byte[] png(int rgb) throws IOException {
        BufferedImage imagem = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                imagem.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(imagem, "png", out);
        return out.toByteArray();
    }

    private static void padrao(JsonObject o, String campo, JsonElement valor) {
        if (!o.has(campo)) {
            o.add(campo, valor);
        }
    }

    private static String texto(JsonObject o, String campo) {
        JsonElement e = o.get(campo);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int numero(JsonObject o, String campo) {
        JsonElement e = o.get(campo);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static JsonObject mensagem(String texto) {
        JsonObject m = new JsonObject();
        m.addProperty("mensagem", texto);
        return m;
    }

    private static String hoje() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    private static Map<String, String> consulta(String query) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (query != null) {
            for (String par : query.split("&")) {
                int i = par.indexOf('=');
                q.put(URLDecoder.decode(par.substring(0, i), "UTF-8"), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static void copiar(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    private static void enviar(HttpExchange t, int codigo, String tipo, byte[] corpo) throws IOException {
        t.getResponseHeaders().set("Content-Type", tipo);
        t.sendResponseHeaders(codigo, corpo.length);
        try (OutputStream out = t.getResponseBody()) {
            out.write(corpo);
        }
    }

    /** A refusal: answered as codigo with {"mensagem": message}. */
    private static class Recusa extends RuntimeException {
        final int codigo;

        Recusa(int codigo, String mensagem) {
            super(mensagem);
            this.codigo = codigo;
        }
    }
}
