// Stand-in for the app's web service, which can't be had here: a small HTTP server on this machine.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves each application's configuration and script from data/<applicationId>/config.xml and
 * script.json, tells whether they are newer than what the app sends, and records what the app
 * sends to the other endpoints (device registrations, alert settings, opened alerts).
 */
public class WebServiceStub implements HttpHandler {
    private final File mData;
    private final HttpServer mServer;
    /** Every request, as "endpoint {parameters}". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public WebServiceStub(int port, File data) throws IOException {
        mData = data;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/json/", this);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring("/json/".length());
        TreeMap<String, String> params = params(exchange.getRequestURI().getRawQuery());
        requests.add(endpoint + " " + params);
        System.out.println("web service stub: " + endpoint + " " + params);
        File app = new File(mData, String.valueOf(params.get("applicationId")));
        String body = "true";
        int status = 200;
        try {
            switch (endpoint) {
                case "checkScriptUpdate":
                    body = String.valueOf(number(find(read(app, "script.json"), "\"version\"\\s*:\\s*\"?(\\d+)"))
                            > number(params.get("version")));
                    break;
                case "getScript":
                    body = read(app, "script.json");
                    break;
                case "checkForUpdate":
                    String date = find(read(app, "config.xml"), "date=\"([^\"]*)\"");
                    body = String.valueOf(date.compareTo(String.valueOf(params.get("lastUpdated"))) > 0);
                    break;
                case "getAppConfig":
                    body = read(app, "config.xml");
                    break;
                case "registerDevice":
                case "updateAlertSettings":
                case "logOpenedGcm":
                    break;
                default:
                    status = 404;
                    body = "";
            }
        } catch (IOException e) {
            status = 404;
            body = "";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(File app, String name) throws IOException {
        return new String(Files.readAllBytes(new File(app, name).toPath()), StandardCharsets.UTF_8);
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : "";
    }

    private static long number(String s) {
        return s == null || s.isEmpty() ? -1 : Long.parseLong(s);
    }

    private static TreeMap<String, String> params(String query) throws UnsupportedEncodingException {
        TreeMap<String, String> params = new TreeMap<>();
        if (query != null)
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return params;
    }

    /** Arguments: the port (8980, as the app's URL setting) and the data folder (stubs/data). */
    public static void main(String[] args) throws IOException {
        new WebServiceStub(args.length > 0 ? Integer.parseInt(args[0]) : 8980,
                new File(args.length > 1 ? args[1] : "stubs/data"));
    }
}
