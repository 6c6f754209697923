/*
 * Stand-in for the maker's servers, the data portal (www.dataportal.example) and the card service
 * (www.card-service.example): one small HTTP server that serves both from people.csv beside it
 * (e-mail,card name,dealer a line). The app reaches it through the JVM's HTTP proxy setting
 * (http.proxyHost, http.proxyPort), so only the path and query of its absolute-form requests count.
 * A card is asked for by its name as the app sends it (no spaces, lower case, HTML-encoded); a card that
 * isn't there is an empty page.
 * Run alone from the project's root: java stubs/server/portal/DataPortal.java PORT
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;

public class DataPortal {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Data portal stand-in on port " + args[0]);
    }

    public static HttpServer start(int port) throws IOException {
        List<String[]> people = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/server/portal/people.csv"))) {
            if (!line.isBlank()) {
                people.add(line.split(","));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, people));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, List<String[]> people) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String key = query == null ? "" : query.substring(0, query.indexOf('=') + 1);
        String value = URLDecoder.decode(query == null ? "" : query.substring(key.length()), StandardCharsets.UTF_8);
        int status = 200;
        StringBuilder body = new StringBuilder();
        boolean page = false;
        if (path.equals("/service.php/") && exchange.getRequestMethod().equals("POST")) {
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            try {
                soap(exchange, people, body);
            } catch (Exception e) {
                status = 500;
                body.setLength(0);
                body.append("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"" + ENV + "\"><s:Body><s:Fault>"
                        + "<faultcode>s:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                        + "</faultstring></s:Fault></s:Body></s:Envelope>");
            }
        } else if (path.equals("/service.php") && key.equals("user=")) {
            for (String[] person : people) {
                if (person[0].equalsIgnoreCase(value)) {
                    body.append("<card><username>").append(escape(person[1])).append("</username></card>\n");
                }
            }
            if (body.length() == 0) {
                body.append("<card><message>ErrorUser</message></card>\n");
            }
        } else if ((path.equals("/service.php") || path.equals("/mobileapp.php")) && key.equals("card=")) {
            page = true;
            for (String[] person : people) {
                if (escape(person[1].replaceAll("\\s+", "").toLowerCase()).replace("'", "&#39;").equals(value)) {
                    body.append("<html><head><title>").append(escape(person[1])).append("</title></head><body><h1>")
                            .append(escape(person[1])).append("</h1><p>").append(escape(person[0])).append("</p><p>")
                            .append(escape(person[2])).append("</p></body></html>");
                }
            }
        }
        if (body.length() == 0 && !page) {
            status = 404;
            body.append("Not Found");
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers a SOAP 1.1 call of any method with the card names, only the given dealer's when dealers is sent. */
    private static void soap(HttpExchange exchange, List<String[]> people, StringBuilder body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Node method = factory.newDocumentBuilder().parse(exchange.getRequestBody())
                .getElementsByTagNameNS(ENV, "Body").item(0).getFirstChild();
        while (!(method instanceof Element)) {
            method = method.getNextSibling();
        }
        Node dealers = ((Element) method).getElementsByTagName("dealers").item(0);
        body.append("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"" + ENV + "\"><s:Body><m:")
                .append(method.getLocalName()).append("Response xmlns:m=\"").append(escape(method.getNamespaceURI())).append("\">");
        for (String[] person : people) {
            if (dealers == null || dealers.getTextContent().equals(person[2])) {
                body.append("<return>").append(escape(person[1])).append("</return>");
            }
        }
        body.append("</m:").append(method.getLocalName()).append("Response></s:Body></s:Envelope>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
