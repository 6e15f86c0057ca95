package standin;

import com.github.houbb.opencc4j.util.ZhConverterUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Stands in for the catalogue server (API method 1-1-13): answers get=category, tag, list and
 * detail from the catalogue data file stubs/standin/catalogue.json, by filtering, ordering and
 * paging its movies.
 */
public class CatalogueHandler implements ApiMethod {

    public static final Path CATALOGUE = Paths.get("stubs", "standin", "catalogue.json");

    private final JsonObject catalogue;

    public CatalogueHandler() {
        try {
            catalogue = JsonParser.parseString(new String(Files.readAllBytes(CATALOGUE), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public JsonObject getCatalogue() {
        return catalogue;
    }

    /** The reply to one 1-1-13 request. */
    @Override
    public String answer(JsonObject request) {
        JsonObject params = request.getAsJsonObject("params");
        String get = string(params, "get");
        JsonObject data = new JsonObject();
        if ("category".equals(get)) {
            data.add("category", sortedKinds());
        } else if ("tag".equals(get)) {
            data.add("area", catalogue.get("area"));
            data.add("language", catalogue.get("language"));
        } else if ("list".equals(get)) {
            list(params, data);
        } else if ("detail".equals(get)) {
            JsonObject movie = findMovie(string(params, "id"));
            if (movie == null) {
                return "";
            }
            data.add("detail", detail(movie));
        } else {
            return "";
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("data", data);
        return reply.toString();
    }

    private JsonArray sortedKinds() {
        List<JsonElement> kinds = new ArrayList<>();
        catalogue.getAsJsonArray("category").forEach(kinds::add);
        kinds.sort(Comparator.comparingInt(k -> k.getAsJsonObject().get("sort").getAsInt()));
        JsonArray array = new JsonArray();
        kinds.forEach(array::add);
        return array;
    }

    private void list(JsonObject params, JsonObject data) {
        int category = params.has("category") ? params.get("category").getAsInt() : 0;
        List<JsonObject> movies = new ArrayList<>();
        for (JsonElement element : catalogue.getAsJsonArray("movies")) {
            JsonObject movie = element.getAsJsonObject();
            if ((category <= 0 || inKind(movie, category)) && matches(movie, params)) {
                movies.add(movie);
            }
        }
        JsonArray orderBy = params.has("orderby") ? params.getAsJsonArray("orderby") : new JsonArray();
        Comparator<JsonObject> order = null;
        for (JsonElement element : orderBy) {
            JsonObject item = element.getAsJsonObject();
            String field = string(item, "field");
            Comparator<JsonObject> byField = Comparator.comparingLong(m -> m.get(field).getAsLong());
            if ("desc".equalsIgnoreCase(string(item, "order"))) {
                byField = byField.reversed();
            }
            order = order == null ? byField : order.thenComparing(byField);
        }
        if (order != null) {
            movies.sort(order);
        }
        int number = params.has("number") ? params.get("number").getAsInt() : 0;
        int page = params.has("page") ? Math.max(1, params.get("page").getAsInt()) : 1;
        int from = number > 0 ? Math.min(movies.size(), (page - 1) * number) : 0;
        int to = number > 0 ? Math.min(movies.size(), from + number) : movies.size();
        JsonArray list = new JsonArray();
        for (JsonObject movie : movies.subList(from, to)) {
            JsonObject item = new JsonObject();
            item.add("id", movie.get("id"));
            item.add("title", movie.get("title"));
            item.add("img", movie.get("img"));
            item.add("cid", movie.get("cid"));
            list.add(item);
        }
        data.add("list", list);
        data.addProperty("totalCount", movies.size());
    }

    /** A movie is in its own kind and in that kind's parent. */
    private boolean inKind(JsonObject movie, int category) {
        int cid = movie.get("cid").getAsInt();
        if (cid == category) {
            return true;
        }
        for (JsonElement element : catalogue.getAsJsonArray("category")) {
            JsonObject kind = element.getAsJsonObject();
            if (kind.get("id").getAsInt() == cid) {
                return kind.get("pid").getAsInt() == category;
            }
        }
        return false;
    }

    /**
     * All conditions hold: "like" with % and _ wildcards (case ignored), matching a field as written
     * or in simplified characters (the app asks in simplified), "in" a comma list.
     */
    private boolean matches(JsonObject movie, JsonObject params) {
        if (!params.has("conditions")) {
            return true;
        }
        for (JsonElement element : params.getAsJsonArray("conditions")) {
            JsonObject condition = element.getAsJsonObject();
            String field = string(condition, "field");
            String value = string(condition, "value");
            String actual = movie.has(field) ? movie.get(field).getAsString() : "";
            String op = string(condition, "op").toLowerCase(Locale.ROOT);
            if ("like".equals(op)) {
                StringBuilder regex = new StringBuilder();
                for (char c : value.toCharArray()) {
                    regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
                }
                Pattern like = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
                if (!like.matcher(actual).matches() && !like.matcher(ZhConverterUtil.toSimple(actual)).matches()) {
                    return false;
                }
            } else if ("in".equals(op)) {
                if (!Arrays.asList(value.split("\\s*,\\s*")).contains(actual)) {
                    return false;
                }
            } else if (!value.equals(actual)) {
                return false;
            }
        }
        return true;
    }

    public JsonObject findMovie(String id) {
        for (JsonElement element : catalogue.getAsJsonArray("movies")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** One play URL is sent as a string, several as an array; subtitles one a line, as the URLs. */
    private JsonObject detail(JsonObject movie) {
        JsonObject detail = new JsonObject();
        for (String field : new String[]{"title", "area", "language", "director", "actor", "content",
                "year", "img", "long"}) {
            detail.add(field, movie.get(field));
        }
        JsonArray episodes = movie.getAsJsonArray("episodes");
        JsonArray urls = new JsonArray();
        StringBuilder subtitles = new StringBuilder();
        for (JsonElement element : episodes) {
            JsonObject episode = element.getAsJsonObject();
            urls.add(episode.get("url"));
            if (subtitles.length() > 0) {
                subtitles.append('\n');
            }
            subtitles.append(string(episode, "subtitle"));
        }
        if (urls.size() == 1) {
            detail.add("url", urls.get(0));
        } else {
            detail.add("url", urls);
        }
        detail.addProperty("subtitles", subtitles.toString());
        return detail;
    }

    private static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }
}
