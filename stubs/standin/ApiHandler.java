package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the API host (http://api.media-server.example/api/YOUR_APP_ID): reads the POSTed
 * JSON and hands it to the ApiMethod registered for its "method". An unknown method or a body
 * that is not JSON gets an empty reply, as the app treats a failing server.
 */
class ApiHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String reply = "";
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            String method = request.has("method") ? request.get("method").getAsString() : "";
            ApiMethod apiMethod = StandIn.API_METHODS.get(method);
            if (null != apiMethod) {
                reply = apiMethod.answer(request);
            }
        } catch (RuntimeException e) {
            reply = "";
        }
        send(exchange, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
