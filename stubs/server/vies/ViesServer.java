// Replacement for the EU VIES checkVat SOAP service (GlobalUtility.CheckVatSite), which can't be
// reached here: it answers checkVatResponse with countryCode, vatNumber, requestDate, valid, name
// and address, in that order, and a fault for a country that is no member state. Validity is
// worked out from the number: an Italian number by its check digit, any other by the digits and
// letters a VAT number may hold. Start it standalone with a port, or in-process with start(0).
package vies;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Answers checkVat on the loopback address: handle parses the SOAP request, rejects unknown
 * countries, and replies with valid taken from valida. Any exception becomes a soap:Server fault
 * with status 500.
 */
public class ViesServer {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String TYPES = "urn:ec.europa.eu:taxud:vies:services:checkVat:types";
    /** The member states' codes the service knows; any other is INVALID_INPUT. */
    private static final java.util.List<String> STATI_MEMBRI = java.util.Arrays.asList("AT", "BE", "BG", "CY", "CZ", "DE",
            "DK", "EE", "EL", "ES", "FI", "FR", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE",
            "SI", "SK", "XI");
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        ViesServer server = new ViesServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("VIES replacement on " + server.url());
    }

    public ViesServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, fault("soap:Server", String.valueOf(e.getMessage())));
            } finally {
                exchange.close();
            }
        });
        http.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/taxation_customs/vies/services/checkVatService";
    }

    public void stop() {
        http.stop(0);
    }

    /** Italian numbers: 11 digits whose last is the check digit of the first ten. */
    static boolean partitaIvaItalianaValida(String numero) {
        if (!numero.matches("\\d{11}")) return false;
        int somma = 0;
        for (int i = 0; i < 10; i++) {
            int cifra = numero.charAt(i) - '0';
            if (i % 2 == 1) cifra = cifra * 2 > 9 ? cifra * 2 - 9 : cifra * 2;
            somma += cifra;
        }
        return (10 - somma % 10) % 10 == numero.charAt(10) - '0';
    }

    /**
     * Only the form of the number is checked, so a well-formed number that was never issued counts
     * as valid here, while the public service reports valid only for numbers in the national
     * register.
     */
    static boolean valida(String paese, String numero) {
        if (paese.equals("IT")) return partitaIvaItalianaValida(numero);
        return numero.matches("[0-9A-Z+*]{2,12}") && numero.matches(".*\\d.*");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String fault(String code, String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><soap:Fault>"
                + "<faultcode>" + code + "</faultcode><faultstring>" + escape(message) + "</faultstring>"
                + "</soap:Fault></soap:Body></soap:Envelope>";
    }

    private static void send(HttpExchange exchange, int status, String xml) throws IOException {
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void handle(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
        if (request.getElementsByTagNameNS(TYPES, "checkVat").getLength() == 0) {
            send(exchange, 500, fault("soap:Client", "Unknown operation"));
            return;
        }
        String paese = request.getElementsByTagNameNS(TYPES, "countryCode").item(0).getTextContent().trim().toUpperCase();
        String numero = request.getElementsByTagNameNS(TYPES, "vatNumber").item(0).getTextContent().trim().toUpperCase().replace(" ", "");
        if (!STATI_MEMBRI.contains(paese)) {
            send(exchange, 500, fault("soap:Server", "INVALID_INPUT"));
            return;
        }
        String data = new SimpleDateFormat("yyyy-MM-ddXXX").format(new Date());
        // Name and address are always ---, whereas the public VIES service gives the registered
        // trader's name and address where the member state discloses them.
        send(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + "<ns2:checkVatResponse xmlns:ns2=\"" + TYPES + "\">"
                + "<ns2:countryCode>" + escape(paese) + "</ns2:countryCode>"
                + "<ns2:vatNumber>" + escape(numero) + "</ns2:vatNumber>"
                + "<ns2:requestDate>" + data + "</ns2:requestDate>"
                + "<ns2:valid>" + valida(paese, numero) + "</ns2:valid>"
                + "<ns2:name>---</ns2:name><ns2:address>---</ns2:address>"
                + "</ns2:checkVatResponse></soap:Body></soap:Envelope>");
    }
}
