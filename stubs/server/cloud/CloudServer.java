// Replacement for the cloud web service at GlobalUtility.RootSite, which can't be had here: the
// endpoints the app's Accedi, Registrati, RicordaPassword, Impostazioni and Model/VM_*Model call,
// with their request and response shapes (the Gson field names of the VM_* classes). Data is kept
// in memory; mails are printed to the console; totals, reports, PDF and Excel files are computed
// from the stored data. Start it standalone with a port, or in-process with start(0).
package cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class CloudServer {
    /** How many archives an account may hold: the subscription's limit. */
    public int limiteArchivi = 3;
    /** How long a token lasts, in seconds. */
    public long durataToken = 14 * 24 * 3600;

    /** The mails the service sent, as printed to the console: "to: text". */
    public final List<String> posta = new ArrayList<>();

    private static final Gson gson = new Gson();
    private static final String EMAIL = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /** A table of archive data: its id field and the records of every archive. */
    private static final class Tabella {
        final String id;
        final List<JsonObject> righe = new ArrayList<>();

        Tabella(String id) {
            this.id = id;
        }
    }

    private final Map<String, JsonObject> utenti = new LinkedHashMap<>();
    private final Map<String, Object[]> token = new HashMap<>();
    private final List<JsonObject> archivi = new ArrayList<>();
    private final Map<String, Tabella> tabelle = new LinkedHashMap<>();
    private int prossimoId = 1;
    private HttpServer http;

    public CloudServer() {
        tabelle.put("anagrafica", new Tabella("id_anagrafica"));
        tabelle.put("categorie_anagrafica", new Tabella("id_categoria"));
        tabelle.put("conti", new Tabella("id_conto"));
        tabelle.put("categorie_conto", new Tabella("id_categoria"));
        tabelle.put("categorie_transazioni", new Tabella("id_categoria"));
        tabelle.put("transazioni", new Tabella("id_transazione"));
    }

    public static void main(String[] args) throws IOException {
        CloudServer server = new CloudServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Cloud service replacement on http://127.0.0.1:" + server.port() + "/");
    }

    /** Starts on the loopback address; port 0 takes a free one. */
    public CloudServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers an account directly, as api/account/create does. */
    public synchronized void registra(String email, String password) {
        JsonObject utente = new JsonObject();
        utente.addProperty("id", prossimoId++);
        utente.addProperty("email", email);
        utente.addProperty("password", password);
        utenti.put(email.toLowerCase(Locale.ROOT), utente);
    }

    /** Makes every token of the account expire, as time would. */
    public synchronized void scadenzaToken() {
        for (Object[] t : token.values()) t[1] = new Date(0);
    }

    // region HTTP
    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void testo(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange exchange, Object value) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void errore(HttpExchange exchange, String error, String description) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.addProperty("error_description", description);
        send(exchange, 400, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null) return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String method = exchange.getRequestMethod();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        // Split before decoding, so an encoded "/" stays inside its segment.
        String[] parti = exchange.getRequestURI().getRawPath().substring(1).split("/");
        for (int i = 0; i < parti.length; i++) parti[i] = URLDecoder.decode(parti[i].replace("+", "%2B"), StandardCharsets.UTF_8);

        if (path.equals("token") && method.equals("POST")) {
            emettiToken(exchange, query(body));
            return;
        }
        if (path.equals("api/account/create") && method.equals("POST")) {
            creaAccount(exchange, JsonParser.parseString(body).getAsJsonObject());
            return;
        }
        if (path.equals("api/account/recupera") && method.equals("POST")) {
            String email = JsonParser.parseString(body).getAsJsonObject().get("email").getAsString();
            JsonObject utente = utenti.get(email.toLowerCase(Locale.ROOT));
            if (utente == null) {
                testo(exchange, 200, "Nessun account registrato con l'email " + email + ".");
                return;
            }
            invia(email, "Recupero password: la password dell'account è " + utente.get("password").getAsString());
            testo(exchange, 200, "Abbiamo inviato le istruzioni per il recupero della password a " + email + ".");
            return;
        }
        if (!path.startsWith("api/")) {
            testo(exchange, 404, "Not found");
            return;
        }

        JsonObject utente = autenticato(exchange);
        if (utente == null) {
            testo(exchange, 401, "Authorization has been denied for this request.");
            return;
        }
        int idUtente = utente.get("id").getAsInt();

        switch (parti[1]) {
            case "account":
                account(exchange, utente, parti, method);
                break;
            case "archivi":
                archivi(exchange, idUtente, parti, method, body);
                break;
            case "sommario":
                if (!mio(idUtente, query.get("IdArchivio"))) testo(exchange, 404, "Archivio non trovato");
                else json(exchange, sommario(parti[2], query.get("IdArchivio")));
                break;
            case "report":
                if (!mio(idUtente, query.get("IdArchivio"))) testo(exchange, 404, "Archivio non trovato");
                else json(exchange, report(parti[2], query.get("IdArchivio"),
                        Integer.parseInt(query.get("anno")), Integer.parseInt(query.get("mese"))));
                break;
            case "transazioni":
                if (parti[2].equals("findall")) {
                    JsonObject ricerca = JsonParser.parseString(body).getAsJsonObject();
                    String idArchivio = ricerca.get("id_archivio").getAsString();
                    if (!mio(idUtente, idArchivio)) testo(exchange, 404, "Archivio non trovato");
                    else json(exchange, cercaTransazioni(ricerca, idArchivio));
                    break;
                } else if (parti[2].equals("deletetransazioni")) {
                    for (JsonElement id : JsonParser.parseString(body).getAsJsonArray())
                        elimina(tabelle.get("transazioni"), idUtente, id.getAsString());
                    testo(exchange, 200, "Transazioni eliminate");
                    break;
                } else if (parti[2].equals("reportPdf") || parti[2].equals("reportExcel")) {
                    JsonArray righe = JsonParser.parseString(body).getAsJsonArray();
                    if (parti[2].equals("reportPdf")) send(exchange, 200, "application/pdf", Stampa.pdf(righe));
                    else send(exchange, 200, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", Stampa.excel(righe));
                    break;
                }
                // fall through: the common table endpoints
            default:
                Tabella tabella = tabelle.get(parti[1]);
                if (tabella == null) testo(exchange, 404, "Not found");
                else tabella(exchange, tabella, idUtente, parti, method, body, query);
        }
    }

    private JsonObject autenticato(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) return null;
        Object[] t = token.get(header.substring(7));
        if (t == null || !((Date) t[1]).after(new Date())) return null;
        return (JsonObject) t[0];
    }
    // endregion

    // region Account
    private void emettiToken(HttpExchange exchange, Map<String, String> form) throws IOException {
        JsonObject utente = form.get("username") == null ? null : utenti.get(form.get("username").toLowerCase(Locale.ROOT));
        if (!"password".equals(form.get("grant_type"))) {
            errore(exchange, "unsupported_grant_type", "Tipo di concessione non supportato.");
            return;
        }
        if (utente == null || !utente.get("password").getAsString().equals(form.get("password"))) {
            errore(exchange, "invalid_grant", "Il nome utente o la password non sono corretti.");
            return;
        }
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        Date scadenza = new Date(System.currentTimeMillis() + durataToken * 1000);
        token.put(accessToken, new Object[]{utente, scadenza});
        SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        rfc1123.setTimeZone(TimeZone.getTimeZone("GMT"));
        JsonObject risposta = new JsonObject();
        risposta.addProperty("access_token", accessToken);
        risposta.addProperty("token_type", "bearer");
        risposta.addProperty("expires_in", durataToken);
        risposta.addProperty(".issued", rfc1123.format(new Date()));
        risposta.addProperty(".expires", rfc1123.format(scadenza));
        send(exchange, 200, "application/json; charset=utf-8", risposta.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String campo(JsonObject richiesta, String nome) {
        JsonElement valore = richiesta.get(nome);
        return valore == null || valore.isJsonNull() ? "" : valore.getAsString().trim();
    }

    private void creaAccount(HttpExchange exchange, JsonObject richiesta) throws IOException {
        for (String nome : new String[]{"account", "nome", "cognome", "email", "password", "confirmPassword"})
            if (campo(richiesta, nome).isEmpty()) {
                errore(exchange, "invalid_request", "Il campo " + nome + " è obbligatorio.");
                return;
            }
        String email = campo(richiesta, "email");
        if (!email.matches(EMAIL) || !campo(richiesta, "account").matches(EMAIL))
            errore(exchange, "invalid_request", "L'email non ha un formato corretto.");
        else if (!campo(richiesta, "password").equals(campo(richiesta, "confirmPassword")))
            errore(exchange, "invalid_request", "Le password non corrispondono.");
        else if (!campo(richiesta, "privacy").equals("true"))
            errore(exchange, "invalid_request", "L'informativa sulla privacy non è stata accettata.");
        else if (utenti.containsKey(email.toLowerCase(Locale.ROOT)))
            errore(exchange, "invalid_request", "L'email " + email + " è già registrata.");
        else {
            registra(email, campo(richiesta, "password"));
            testo(exchange, 200, "Registrazione completata: ora puoi accedere con " + email + ".");
        }
    }

    private void invia(String email, String testo) {
        posta.add(email + ": " + testo);
        System.out.println("[mail a " + email + "] " + testo);
    }

    private void account(HttpExchange exchange, JsonObject utente, String[] parti, String method) throws IOException {
        String email = utente.get("email").getAsString();
        if (parti[2].equals("conferma_eliminazione_account") && method.equals("GET") && parti.length == 4) {
            invia(email, "Codice di conferma per l'eliminazione dell'account: " + parti[3]);
            testo(exchange, 200, "Abbiamo inviato a " + email + " il codice per confermare l'eliminazione dell'account.");
        } else if (parti[2].equals("delete") && method.equals("DELETE")) {
            int idUtente = utente.get("id").getAsInt();
            for (JsonObject archivio : new ArrayList<>(archivi))
                if (archivio.get("id_utente").getAsInt() == idUtente) eliminaArchivio(archivio);
            utenti.remove(email.toLowerCase(Locale.ROOT));
            token.values().removeIf(t -> t[0] == utente);
            testo(exchange, 200, "L'account " + email + " e tutti i suoi dati sono stati eliminati.");
        } else testo(exchange, 404, "Not found");
    }
    // endregion

    // region Archivi
    private JsonObject archivio(int idUtente, String idArchivio) {
        for (JsonObject archivio : archivi)
            if (archivio.get("id_archivio").getAsString().equals(idArchivio) && archivio.get("id_utente").getAsInt() == idUtente)
                return archivio;
        return null;
    }

    private boolean mio(int idUtente, String idArchivio) {
        return idArchivio != null && archivio(idUtente, idArchivio) != null;
    }

    private void eliminaArchivio(JsonObject archivio) {
        archivi.remove(archivio);
        String id = archivio.get("id_archivio").getAsString();
        for (Tabella tabella : tabelle.values())
            tabella.righe.removeIf(riga -> riga.get("id_archivio").getAsString().equals(id));
    }

    private List<JsonObject> archiviDi(int idUtente) {
        List<JsonObject> miei = new ArrayList<>();
        for (JsonObject archivio : archivi) if (archivio.get("id_utente").getAsInt() == idUtente) miei.add(archivio);
        return miei;
    }

    private void archivi(HttpExchange exchange, int idUtente, String[] parti, String method, String body) throws IOException {
        switch (method + " " + parti[2]) {
            case "GET findall":
                json(exchange, archiviDi(idUtente));
                break;
            case "GET count":
                json(exchange, archiviDi(idUtente).size());
                break;
            case "POST create": {
                if (archiviDi(idUtente).size() >= limiteArchivi) {
                    testo(exchange, 200, "Limite archivi superato");
                    break;
                }
                JsonObject archivio = JsonParser.parseString(body).getAsJsonObject();
                if (campo(archivio, "nome").isEmpty()) {
                    errore(exchange, "invalid_request", "Il nome dell'archivio è obbligatorio.");
                    break;
                }
                archivio.addProperty("id_archivio", String.valueOf(prossimoId++));
                archivio.addProperty("id_utente", idUtente);
                if (!archivio.has("data")) archivio.add("data", gson.toJsonTree(new Date()));
                archivi.add(archivio);
                testo(exchange, 200, "Archivio creato");
                break;
            }
            case "PUT update": {
                JsonObject nuovo = JsonParser.parseString(body).getAsJsonObject();
                JsonObject archivio = archivio(idUtente, campo(nuovo, "id_archivio"));
                if (archivio == null) testo(exchange, 404, "Archivio non trovato");
                else {
                    archivio.addProperty("nome", campo(nuovo, "nome"));
                    testo(exchange, 200, "Archivio aggiornato");
                }
                break;
            }
            case "DELETE delete": {
                JsonObject archivio = parti.length > 3 ? archivio(idUtente, parti[3]) : null;
                if (archivio == null) testo(exchange, 404, "Archivio non trovato");
                else {
                    eliminaArchivio(archivio);
                    testo(exchange, 200, "Archivio eliminato");
                }
                break;
            }
            default:
                testo(exchange, 404, "Not found");
        }
    }
    // endregion

    // region Tabelle
    private static List<JsonObject> righe(Tabella tabella, String idArchivio) {
        List<JsonObject> righe = new ArrayList<>();
        for (JsonObject riga : tabella.righe) if (riga.get("id_archivio").getAsString().equals(idArchivio)) righe.add(riga);
        return righe;
    }

    private static JsonObject cerca(Tabella tabella, String idArchivio, int id) {
        for (JsonObject riga : tabella.righe)
            if (riga.get(tabella.id).getAsInt() == id && riga.get("id_archivio").getAsString().equals(idArchivio)) return riga;
        return null;
    }

    private static String nome(Tabella tabella, String idArchivio, JsonElement id, String campo) {
        JsonObject riga = id == null ? null : cerca(tabella, idArchivio, id.getAsInt());
        return riga == null ? "" : campo(riga, campo);
    }

    /** Deletes the record with that id from one of the caller's archives. */
    private boolean elimina(Tabella tabella, int idUtente, String id) {
        return tabella.righe.removeIf(riga -> riga.get(tabella.id).getAsString().equals(id)
                && mio(idUtente, riga.get("id_archivio").getAsString()));
    }

    private void tabella(HttpExchange exchange, Tabella tabella, int idUtente, String[] parti, String method, String body,
                         Map<String, String> query) throws IOException {
        String nomeTabella = parti[1];
        String operazione = method + " " + parti[2];
        if (operazione.equals("DELETE delete")) {
            if (parti.length > 3 && elimina(tabella, idUtente, parti[3])) testo(exchange, 200, "Eliminato");
            else testo(exchange, 404, "Non trovato");
            return;
        }
        if (operazione.equals("POST create") || operazione.equals("PUT update")) {
            JsonObject riga = JsonParser.parseString(body).getAsJsonObject();
            String idArchivio = campo(riga, "id_archivio");
            if (!mio(idUtente, idArchivio)) {
                testo(exchange, 404, "Archivio non trovato");
                return;
            }
            if (operazione.equals("POST create")) {
                riga.addProperty(tabella.id, prossimoId++);
                tabella.righe.add(riga);
            } else {
                JsonObject vecchia = cerca(tabella, idArchivio, riga.get(tabella.id).getAsInt());
                if (vecchia == null) {
                    testo(exchange, 404, "Non trovato");
                    return;
                }
                tabella.righe.set(tabella.righe.indexOf(vecchia), riga);
            }
            testo(exchange, 200, "Operazione eseguita");
            return;
        }
        if (operazione.equals("GET checkCodiceUtente") && parti.length == 6) {
            // checkCodiceUtente/{codice}/{idArchivio}/{idAnagrafica}
            if (!mio(idUtente, parti[4])) {
                testo(exchange, 404, "Archivio non trovato");
                return;
            }
            for (JsonObject riga : righe(tabella, parti[4]))
                if (campo(riga, "codice").equalsIgnoreCase(parti[3]) && !riga.get(tabella.id).getAsString().equals(parti[5])) {
                    testo(exchange, 200, "codice esistente");
                    return;
                }
            testo(exchange, 200, "success");
            return;
        }
        String idArchivio = query.get("IdArchivio");
        if (!mio(idUtente, idArchivio)) {
            testo(exchange, 404, "Archivio non trovato");
        } else if (operazione.equals("GET count")) {
            json(exchange, righe(tabella, idArchivio).size());
        } else if (operazione.equals("GET findall")) {
            List<JsonObject> righe = new ArrayList<>();
            for (JsonObject riga : righe(tabella, idArchivio)) righe.add(riga.deepCopy());
            if (nomeTabella.equals("anagrafica") || nomeTabella.equals("conti")) {
                // The category's name is looked up for the answer, not stored with the record.
                Tabella categorie = tabelle.get(nomeTabella.equals("conti") ? "categorie_conto" : "categorie_anagrafica");
                for (JsonObject riga : righe)
                    riga.addProperty("nome_categoria", nome(categorie, idArchivio, riga.get("id_categoria"), "nome"));
            }
            json(exchange, righe);
        } else testo(exchange, 404, "Not found");
    }
    // endregion

    // region Transazioni
    private static Date data(JsonObject riga, String campo) {
        JsonElement valore = riga.get(campo);
        return valore == null || valore.isJsonNull() ? null : gson.fromJson(valore, Date.class);
    }

    private static BigDecimal importo(JsonObject riga, String campo) {
        JsonElement valore = riga.get(campo);
        return valore == null || valore.isJsonNull() ? BigDecimal.ZERO : valore.getAsBigDecimal();
    }

    /** Days since the epoch in the local time zone: dates compare as calendar dates. */
    private static long giorno(Date data) {
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(data);
        return calendario.get(Calendar.YEAR) * 400L + calendario.get(Calendar.DAY_OF_YEAR);
    }

    private List<JsonObject> transazioni(String idArchivio) {
        List<JsonObject> righe = righe(tabelle.get("transazioni"), idArchivio);
        righe.sort(Comparator.comparing((JsonObject riga) -> data(riga, "data")).thenComparing(riga -> riga.get("id_transazione").getAsInt()));
        return righe;
    }

    private List<JsonObject> cercaTransazioni(JsonObject ricerca, String idArchivio) {
        int idConto = ricerca.has("id_conto") ? ricerca.get("id_conto").getAsInt() : 0;
        int idAnagrafica = ricerca.has("id_anagrafica") ? ricerca.get("id_anagrafica").getAsInt() : 0;
        int idCategoria = ricerca.has("id_categoria") ? ricerca.get("id_categoria").getAsInt() : 0;
        String testo = campo(ricerca, "operazione").toLowerCase(Locale.ROOT);
        boolean tutto = campo(ricerca, "filtro").equalsIgnoreCase("tutto");
        Date start = data(ricerca, "start"), end = data(ricerca, "end");
        List<JsonObject> trovate = new ArrayList<>();
        BigDecimal saldo = BigDecimal.ZERO;
        for (JsonObject riga : transazioni(idArchivio)) {
            Date data = data(riga, "data");
            if (idConto != 0 && riga.get("id_conto").getAsInt() != idConto) continue;
            if (idAnagrafica != 0 && riga.get("id_anagrafica").getAsInt() != idAnagrafica) continue;
            if (idCategoria != 0 && riga.get("id_categoria").getAsInt() != idCategoria) continue;
            if (!testo.isEmpty() && !campo(riga, "operazione").toLowerCase(Locale.ROOT).contains(testo)) continue;
            if (!tutto && start != null && giorno(data) < giorno(start)) continue;
            if (!tutto && end != null && giorno(data) > giorno(end)) continue;
            JsonObject trovata = riga.deepCopy();
            trovata.addProperty("nome_anagrafica", nome(tabelle.get("anagrafica"), idArchivio, riga.get("id_anagrafica"), "denominazione"));
            trovata.addProperty("nome_conto", nome(tabelle.get("conti"), idArchivio, riga.get("id_conto"), "nome"));
            trovata.addProperty("nome_categoria", nome(tabelle.get("categorie_transazioni"), idArchivio, riga.get("id_categoria"), "nome"));
            trovata.addProperty("entrate", importo(riga, "entrate"));
            trovata.addProperty("uscite", importo(riga, "uscite"));
            saldo = saldo.add(importo(riga, "entrate")).subtract(importo(riga, "uscite"));
            trovata.addProperty("saldo_data", saldo);
            trovate.add(trovata);
        }
        return trovate;
    }
    // endregion

    // region Sommario e report
    /** The table, its name field and the transaction field that points at it, by summary or report name. */
    private static final Map<String, String[]> RAGGRUPPAMENTI = Map.of(
            "conti", new String[]{"conti", "nome", "id_conto", "nome"},
            "anagrafiche", new String[]{"anagrafica", "denominazione", "id_anagrafica", "denominazione"},
            "categorie", new String[]{"categorie_transazioni", "nome", "id_categoria", "nome"});

    private List<JsonObject> sommario(String nome, String idArchivio) {
        String gruppo = nome.startsWith("riepilogoConti") ? "conti" : nome.startsWith("riepilogoCategorie") ? "categorie" : "anagrafiche";
        List<JsonObject> righe = report(gruppo, idArchivio, 0, 0);
        List<JsonObject> risultato = new ArrayList<>();
        for (JsonObject riga : righe) {
            JsonObject uscita = new JsonObject();
            String etichetta = gruppo.equals("conti") ? "conto" : RAGGRUPPAMENTI.get(gruppo)[3];
            uscita.add(etichetta, riga.get(RAGGRUPPAMENTI.get(gruppo)[3]));
            uscita.add("entrate", riga.get("entrate"));
            uscita.add("uscite", riga.get("uscite"));
            if (gruppo.equals("conti")) uscita.add("saldo", riga.get("saldo"));
            // The income and outgoing pies take the rows that have such amounts.
            if (nome.endsWith("Entrate") && riga.get("entrate").getAsBigDecimal().signum() == 0) continue;
            if (nome.endsWith("Uscite") && riga.get("uscite").getAsBigDecimal().signum() == 0) continue;
            risultato.add(uscita);
        }
        return risultato;
    }

    /**
     * One row per account, counterparty or category: the net before the period (plus the opening
     * balance for accounts), the count, income and outgoings in it, and the balance. mese 13 is
     * the whole year; anno 0 is every date.
     */
    private List<JsonObject> report(String gruppo, String idArchivio, int anno, int mese) {
        String[] g = RAGGRUPPAMENTI.get(gruppo);
        List<JsonObject> risultato = new ArrayList<>();
        for (JsonObject voce : righe(tabelle.get(g[0]), idArchivio)) {
            BigDecimal precedente = gruppo.equals("conti") ? importo(voce, "saldo_iniziale") : BigDecimal.ZERO;
            BigDecimal entrate = BigDecimal.ZERO, uscite = BigDecimal.ZERO;
            int numero = 0;
            for (JsonObject riga : transazioni(idArchivio)) {
                if (riga.get(g[2]).getAsInt() != voce.get(tabelle.get(g[0]).id).getAsInt()) continue;
                Calendar data = Calendar.getInstance();
                data.setTime(data(riga, "data"));
                int a = data.get(Calendar.YEAR), m = data.get(Calendar.MONTH) + 1;
                boolean prima = anno != 0 && (a < anno || (a == anno && mese != 13 && m < mese));
                boolean dentro = anno == 0 || (a == anno && (mese == 13 || m == mese));
                if (prima) precedente = precedente.add(importo(riga, "entrate")).subtract(importo(riga, "uscite"));
                else if (dentro) {
                    numero++;
                    entrate = entrate.add(importo(riga, "entrate"));
                    uscite = uscite.add(importo(riga, "uscite"));
                }
            }
            JsonObject riga = new JsonObject();
            riga.addProperty(g[3], campo(voce, g[1]));
            riga.addProperty("saldo_precedente", precedente);
            riga.addProperty("numero_transazioni", numero);
            riga.addProperty("entrate", entrate);
            riga.addProperty("uscite", uscite);
            riga.addProperty("saldo", precedente.add(entrate).subtract(uscite));
            risultato.add(riga);
        }
        return risultato;
    }
    // endregion
}
