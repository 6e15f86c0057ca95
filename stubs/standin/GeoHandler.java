package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the geo lookups: api.myip.la "/en?json" ({"ip":..,"location":{"country_code":..}})
 * and ip-api.com "/json/" ({"status":"success","countryCode":..,"country":..,"query":..}), both answering the
 * country set by StandIn.setCountry.
 */
class GeoHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        String country = StandIn.getCountry();
        JsonObject reply = new JsonObject();
        if (exchange.getRequestURI().getPath().startsWith("/json/")) {
            reply.addProperty("status", "success");
            reply.addProperty("countryCode", country);
            reply.addProperty("country", country);
            reply.addProperty("query", ip);
        } else {
            JsonObject location = new JsonObject();
            location.addProperty("country_code", country);
            location.addProperty("country_name", country);
            location.addProperty("province", "");
            location.addProperty("city", "");
            reply.addProperty("ip", ip);
            reply.add("location", location);
        }
        ApiHandler.send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }
}
