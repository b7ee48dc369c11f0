/*
 * Stand-in for the app's server, which can't be had here: it takes the banner's error reports
 * that ApiService.sendErrorCode posts. Start it with: java stubs/ErrorServer.java
 * It listens on this machine at the port of the base_url setting (src/main/res/values/strings.xml).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ErrorServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/sendErrorCode", ErrorServer::report);
        server.start();
        System.out.println("Error-report stand-in listening on http://127.0.0.1:8080/sendErrorCode");
    }

    /** Records one report and answers with status and message. */
    static void report(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String packageName = field(body, "AppPackageName");
        String errorCode = field(body, "errorCode");
        String reply;
        if (packageName == null || errorCode == null) {
            String missing = packageName == null ? "AppPackageName" : "errorCode";
            reply = "{\"status\":false,\"message\":\"Missing " + missing + "\"}";
        } else {
            System.out.println("Error report: package " + packageName + ", error code " + errorCode);
            reply = "{\"status\":true,\"message\":\"Recorded error code " + errorCode + " for " + packageName + "\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A string field of the JSON body, still JSON-escaped, or null when it is absent. */
    static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }
}
