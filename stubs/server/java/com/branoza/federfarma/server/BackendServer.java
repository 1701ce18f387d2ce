/*
 * Stand-in, for tests and the start only, for the servers that the app talks to and that can't be
 * had here: the pharmacy backend (Global's base URL, /api/... as RetrofitAPI calls it), the FAQ site
 * (FAQPresenter, /wp-json/wp/v2/domande-frequenti), the FAQ image (RetrofitInteractor.retrieveFaqImage,
 * /faq.png) and the values of Firebase Remote Config (/remote-config, read by the Firebase stand-in).
 * It runs in-process on 127.0.0.1 with a free port; the system property federfarma.server set to
 * origin() points the app at it. Every answer is computed from backend.json and the request.
 */
package com.branoza.federfarma.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {

    /** Date-times as the app parses them: local time, with a literal Z. */
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private static final DateTimeFormatter QUERY = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** How far v2.2/farmacie/vicine looks around its point. */
    private static final double RAGGIO_VICINE_KM = 30;

    private final JsonObject data;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "BackendServer");
        t.setDaemon(true);
        return t;
    });

    private BackendServer() throws IOException {
        try (Reader r = new InputStreamReader(BackendServer.class.getResourceAsStream("/backend.json"), UTF_8)) {
            data = new Gson().fromJson(r, JsonObject.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static BackendServer start() throws IOException {
        BackendServer s = new BackendServer();
        s.server.start();
        return s;
    }

    /** Like http://127.0.0.1:PORT, the value of the federfarma.server property. */
    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            route(ex, ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()));
        } catch (Exception e) {
            json(ex, 400, errore("Richiesta non valida: " + e));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, List<String>> q) throws IOException {
        boolean post = "POST".equals(ex.getRequestMethod());
        String api = path.startsWith("/api/") ? path.substring(5) : null;
        if (post != "authenticate".equals(api)) {
            json(ex, 405, errore("Metodo non consentito"));
        } else if (post) {
            login(ex);
        } else if (path.equals("/remote-config")) {
            JsonObject values = new JsonObject();
            values.addProperty("dialog", data.get("avviso").toString());
            json(ex, 200, values);
        } else if (path.equals("/faq.png")) {
            png(ex, data.get("faqImmagine").getAsString());
        } else if (path.matches("/img/\\p{XDigit}{6}\\.png")) {
            png(ex, path.substring(5, 11));
        } else if (path.startsWith("/prenota/")) {
            prenota(ex, path);
        } else if (path.equals("/wp-json/wp/v2/domande-frequenti")) {
            json(ex, 200, faq(q));
        } else if (api == null) {
            json(ex, 404, errore("Risorsa non trovata"));
        } else if (!tokens.contains(String.valueOf(ex.getRequestHeaders().getFirst("x-access-token")))) {
            json(ex, 403, errore("Sessione non valida o scaduta: accesso negato."));
        } else if (api.equals("v2.2/servizi")) {
            JsonArray catalogo = new JsonArray();
            for (JsonElement s : data.getAsJsonArray("servizi")) catalogo.add(servizio(s.getAsJsonObject()));
            json(ex, 200, catalogo);
        } else if (api.equals("v2.2/farmacie") || api.equals("v2.2/farmacie/vicine")) {
            json(ex, 200, elenco(q, api.endsWith("vicine")));
        } else if (api.equals("v2.1/farmacie/preferite")) {
            JsonArray preferite = new JsonArray();
            for (String cod : q.getOrDefault("cod_regionale[]", Collections.emptyList())) {
                JsonObject f = trova("farmacie", "cod_regionale", cod);
                if (f != null) preferite.add(vista(f, LocalDateTime.now(), Double.NaN, Double.NaN));
            }
            json(ex, 200, preferite);
        } else if (api.matches("v2\\.2/farmacie/[^/]+|v1/farmacie/[^/]+/settimana")) {
            JsonObject f = trova("farmacie", "cod_regionale", api.split("/")[2]);
            if (f == null) {
                json(ex, 404, errore("Farmacia non trovata"));
            } else if (api.startsWith("v1")) {
                json(ex, 200, settimana(f, LocalDate.now()));
            } else {
                json(ex, 200, scheda(f, q));
            }
        } else {
            json(ex, 404, errore("Risorsa non trovata"));
        }
    }

    /** The users of the data get a new token, remembered for the other /api requests. */
    private void login(HttpExchange ex) throws IOException {
        JsonObject body = new Gson().fromJson(new InputStreamReader(ex.getRequestBody(), UTF_8), JsonObject.class);
        for (JsonElement utente : data.getAsJsonArray("utenti")) {
            if (utente.equals(body)) {
                JsonObject risposta = new JsonObject();
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                risposta.addProperty("token", token);
                json(ex, 200, risposta);
                return;
            }
        }
        json(ex, 401, errore("Credenziali non valide"));
    }

    /**
     * Not closed down, in the box lat/lng..lat2/lng2 (vicine: within RAGGIO_VICINE_KM of lat/lng),
     * open at refdate unless chiuse=1, offering every servizi[] and, with prenotabili=1, a bookable
     * service; nearest to ordlat/ordlng (vicine: lat/lng) first, at most limit.
     */
    private JsonArray elenco(Map<String, List<String>> q, boolean vicine) {
        double lat = Double.parseDouble(uno(q, "lat")), lng = Double.parseDouble(uno(q, "lng"));
        double lat2 = vicine ? lat : numero(q, "lat2", lat), lng2 = vicine ? lng : numero(q, "lng2", lng);
        double ordLat = vicine ? lat : numero(q, "ordlat", (lat + lat2) / 2);
        double ordLng = vicine ? lng : numero(q, "ordlng", (lng + lng2) / 2);
        double disLat = numero(q, "dislat", Double.NaN), disLng = numero(q, "dislng", Double.NaN);
        LocalDateTime ref = refdate(q);
        List<JsonObject> trovate = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("farmacie")) {
            JsonObject f = e.getAsJsonObject(), loc = f.getAsJsonObject("loc");
            double fLat = loc.get("lat").getAsDouble(), fLng = loc.get("lng").getAsDouble();
            boolean zona = vicine ? km(lat, lng, f) <= RAGGIO_VICINE_KM
                    : fLat >= Math.min(lat, lat2) && fLat <= Math.max(lat, lat2) && fLng >= Math.min(lng, lng2) && fLng <= Math.max(lng, lng2);
            JsonObject o = vista(f, ref, disLat, disLng);
            if (zona && !f.get("cessata_attivita").getAsBoolean() && ("1".equals(uno(q, "chiuse")) || o.get("isOpen").getAsBoolean())
                    && offre(o, q.getOrDefault("servizi[]", Collections.emptyList()), "1".equals(uno(q, "prenotabili")))) {
                trovate.add(o);
            }
        }
        trovate.sort(Comparator.comparingDouble(o -> km(ordLat, ordLng, o)));
        int limit = (int) numero(q, "limit", 0);
        JsonArray risposta = new JsonArray();
        for (JsonObject o : trovate.subList(0, limit > 0 ? Math.min(limit, trovate.size()) : trovate.size())) risposta.add(o);
        if (risposta.size() > 0) risposta.get(0).getAsJsonObject().addProperty("piuVicina", true);
        return risposta;
    }

    private static boolean offre(JsonObject farmacia, List<String> richiesti, boolean prenotabile) {
        Set<String> offerti = new HashSet<>();
        boolean prenota = false;
        for (JsonElement s : farmacia.getAsJsonArray("servizi")) {
            offerti.add(s.getAsJsonObject().get("slug").getAsString());
            prenota |= s.getAsJsonObject().has("url");
        }
        return offerti.containsAll(richiesti) && (prenota || !prenotabile);
    }

    /** The pharmacy as lists show it at ref, with its distance from dislat/dislng when given. */
    private JsonObject vista(JsonObject f, LocalDateTime ref, double disLat, double disLng) {
        JsonObject o = f.deepCopy();
        for (String interno : new String[]{"settimana", "turno", "prenota", "immagini", "news"}) o.remove(interno);
        LocalDate giorno = ref.toLocalDate();
        int minuto = ref.getHour() * 60 + ref.getMinute();
        int[] fascia = null; // the one holding ref, else the next one that day, else the last one
        for (int[] candidata : fasce(f, giorno)) {
            fascia = candidata;
            if (candidata[1] > minuto) break;
        }
        JsonObject orario = new JsonObject();
        orario.addProperty("inizio", fascia == null ? "" : giorno.atStartOfDay().plusMinutes(fascia[0]).format(ISO));
        orario.addProperty("fine", fascia == null ? "" : giorno.atStartOfDay().plusMinutes(fascia[1]).format(ISO));
        o.add("orario", orario);
        o.addProperty("isOpen", fascia != null && fascia[0] <= minuto && minuto < fascia[1]);
        o.addProperty("diTurno", nei(f.getAsJsonArray("turno"), giorno));
        o.addProperty("piuVicina", false);
        if (!Double.isNaN(disLat) && !Double.isNaN(disLng)) o.addProperty("distanza", String.format(Locale.ROOT, "%.3f", km(disLat, disLng, f)));
        JsonArray servizi = new JsonArray();
        for (JsonElement slug : f.getAsJsonArray("servizi")) {
            JsonObject s = servizio(trova("servizi", "slug", slug.getAsString()));
            JsonArray giorni = f.getAsJsonObject("prenota").getAsJsonArray(slug.getAsString());
            int inRange = 0, inFuture = 0;
            for (int i = 0; giorni != null && i < 7; i++) {
                if (nei(giorni, giorno.plusDays(i))) {
                    if (i == 0) inRange = 1; else inFuture = 1;
                }
            }
            s.addProperty("availableInRange", inRange);
            s.addProperty("availableInFuture", inFuture);
            if (inRange + inFuture > 0) s.addProperty("url", origin() + "/prenota/" + f.get("cod_regionale").getAsString() + "/" + slug.getAsString());
            servizi.add(s);
        }
        o.add("servizi", servizi);
        return o;
    }

    /** The detail: the list fields plus the week from refdate's day, images and news. */
    private JsonObject scheda(JsonObject f, Map<String, List<String>> q) {
        LocalDateTime ref = refdate(q);
        JsonObject o = vista(f, ref, numero(q, "dislat", Double.NaN), numero(q, "dislng", Double.NaN));
        o.add("settimanaOrari", settimana(f, ref.toLocalDate()));
        JsonArray immagini = new JsonArray();
        for (JsonElement colore : f.getAsJsonArray("immagini")) immagini.add(origin() + "/img/" + colore.getAsString() + ".png");
        o.add("immagini", immagini);
        JsonArray news = new JsonArray();
        for (JsonElement e : f.getAsJsonArray("news")) {
            JsonObject n = new JsonObject();
            n.addProperty("data", LocalDate.now().minusDays(e.getAsJsonObject().get("giorni").getAsLong()).atTime(9, 0).format(ISO));
            n.add("descrizione", e.getAsJsonObject().get("descrizione"));
            news.add(n);
        }
        o.add("news", news);
        return o;
    }

    /** Seven days from the given one: giorno yyyy-MM-dd and orari ["08:30 - 12:30", ...]. */
    private JsonArray settimana(JsonObject f, LocalDate da) {
        JsonArray settimana = new JsonArray();
        for (int i = 0; i < 7; i++) {
            JsonObject giorno = new JsonObject();
            JsonArray orari = new JsonArray();
            for (int[] fascia : fasce(f, da.plusDays(i))) orari.add(ora(fascia[0]) + " - " + ora(fascia[1]));
            giorno.addProperty("giorno", da.plusDays(i).toString());
            giorno.add("orari", orari);
            settimana.add(giorno);
        }
        return settimana;
    }

    /** Opening hours of a day as minutes {from, to}: the whole day when on duty, none when closed down. */
    private List<int[]> fasce(JsonObject f, LocalDate giorno) {
        List<int[]> fasce = new ArrayList<>();
        if (f.get("cessata_attivita").getAsBoolean()) return fasce;
        if (nei(f.getAsJsonArray("turno"), giorno)) {
            fasce.add(new int[]{0, 24 * 60});
            return fasce;
        }
        String orari = data.getAsJsonObject("orari").getAsJsonArray(f.get("settimana").getAsString())
                .get(giorno.getDayOfWeek().getValue() - 1).getAsString();
        for (String fascia : orari.split(" ")) {
            String[] t = fascia.split("[-:]");
            if (t.length == 4) fasce.add(new int[]{Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]), Integer.parseInt(t[2]) * 60 + Integer.parseInt(t[3])});
        }
        return fasce;
    }

    /** A catalogue entry with its picture and a date that stays giorni days before today. */
    private JsonObject servizio(JsonObject s) {
        JsonObject o = s.deepCopy();
        o.remove("giorni");
        o.remove("colore");
        o.addProperty("immagine", origin() + "/img/" + s.get("colore").getAsString() + ".png");
        o.addProperty("updated_at", LocalDate.now().minusDays(s.get("giorni").getAsLong()).atTime(9, 0).format(QUERY));
        return o;
    }

    /** FAQ of category cat_faq, at most per_page, as the site renders them. */
    private JsonArray faq(Map<String, List<String>> q) {
        // WordPress's REST API pages a collection with page and per_page, reports the totals in
        // the X-WP-Total and X-WP-TotalPages headers, and rejects a per_page above 100. This stub
        // reads no page parameter, so every request gets the first matching entries. It sends no
        // total headers and accepts any per_page. Each entry carries only id, title.rendered and
        // content.rendered, not the other fields that WordPress returns for a post.
        JsonArray faq = new JsonArray();
        String cat = uno(q, "cat_faq");
        double perPage = numero(q, "per_page", 10);
        for (JsonElement e : data.getAsJsonArray("faq")) {
            JsonObject f = e.getAsJsonObject(), o = new JsonObject();
            if (faq.size() < perPage && (cat == null || cat.equals(f.get("cat").getAsString()))) {
                o.add("id", f.get("id"));
                for (String campo : new String[]{"title", "content"}) {
                    JsonObject testo = new JsonObject();
                    testo.add("rendered", f.get(campo));
                    o.add(campo, testo);
                }
                faq.add(o);
            }
        }
        return faq;
    }

    /** A page to book a bookable service: a link within it to its next day, and one outside. */
    private void prenota(HttpExchange ex, String path) throws IOException {
        String[] p = path.split("/");
        JsonObject f = p.length == 4 ? trova("farmacie", "cod_regionale", p[2]) : null;
        JsonArray giorni = f == null ? null : f.getAsJsonObject("prenota").getAsJsonArray(p[3]);
        LocalDate giorno = LocalDate.now();
        for (int i = 0; giorni != null && i < 7 && !nei(giorni, giorno); i++) giorno = giorno.plusDays(1);
        if (giorni == null || !nei(giorni, giorno)) {
            invia(ex, 404, "text/html; charset=utf-8", "<html><body><p>Servizio non prenotabile</p></body></html>".getBytes(UTF_8));
            return;
        }
        String html = "<html><body><h1>" + trova("servizi", "slug", p[3]).get("nome").getAsString() + "</h1><p>"
                + f.get("ragione_sociale").getAsString() + ", " + f.get("indirizzo").getAsString() + ", " + f.get("comune").getAsString()
                + "</p><p><a href=\"" + origin() + path + "?giorno=" + giorno + "\">Prenota per il " + giorno + "</a></p>"
                + "<p><a href=\"https://www.example.org/privacy\">Informativa sulla privacy</a></p></body></html>";
        invia(ex, 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
    }

    private JsonObject trova(String lista, String chiave, String valore) {
        for (JsonElement e : data.getAsJsonArray(lista)) {
            if (e.getAsJsonObject().get(chiave).getAsString().equals(valore)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Whether the weekdays (1 = Monday ... 7 = Sunday) hold the day's. */
    private static boolean nei(JsonArray giorni, LocalDate giorno) {
        for (JsonElement g : giorni) {
            if (g.getAsInt() == giorno.getDayOfWeek().getValue()) return true;
        }
        return false;
    }

    private static double km(double lat, double lng, JsonObject farmacia) {
        JsonObject loc = farmacia.getAsJsonObject("loc");
        double dLat = Math.toRadians(loc.get("lat").getAsDouble() - lat), dLng = Math.toRadians(loc.get("lng").getAsDouble() - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(loc.get("lat").getAsDouble())) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String ora(int minuti) {
        return String.format(Locale.ROOT, "%02d:%02d", minuti / 60, minuti % 60);
    }

    private static LocalDateTime refdate(Map<String, List<String>> q) {
        String refdate = uno(q, "refdate");
        return refdate == null || refdate.isEmpty() ? LocalDateTime.now() : LocalDateTime.parse(refdate, QUERY);
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        for (String coppia : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = coppia.split("=", 2);
            q.computeIfAbsent(URLDecoder.decode(kv[0], UTF_8), k -> new ArrayList<>()).add(kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return q;
    }

    private static String uno(Map<String, List<String>> q, String chiave) {
        return q.containsKey(chiave) ? q.get(chiave).get(0) : null;
    }

    /** The number sent under chiave, or otherwise (also for "null", as the app may send). */
    private static double numero(Map<String, List<String>> q, String chiave, double otherwise) {
        try {
            return Double.parseDouble(uno(q, chiave));
        } catch (NullPointerException | NumberFormatException e) {
            return otherwise;
        }
    }

    private static JsonObject errore(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }

    private static void png(HttpExchange ex, String rgb) throws IOException {
        BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, Integer.parseInt(rgb, 16));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        invia(ex, 200, "image/png", out.toByteArray());
    }

    private static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        invia(ex, code, "application/json; charset=utf-8", body.toString().getBytes(UTF_8));
    }

    private static void invia(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
