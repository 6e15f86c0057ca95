package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stands in for the data and vod hosts (GET): update.json (the file stubs/standin/update.json, or
 * the list a test sets), the APKs it names (an APK of just a manifest with the named package and
 * version, made by Debian's aapt), the catalogue's images (/img/m{id}.png, a plain one-colour PNG
 * per movie), subtitles (/subs/m{id}_e{n}.srt) and video files (/vod/m{id}/e{n}.mp4, an MP4 movie
 * header with the movie's length and no frames) of the episodes the catalogue lists; anything
 * else is 404.
 */
public class DataHostHandler implements HttpHandler {

    /** The path prefixes this handler serves. */
    public static final String[] PATHS = {"/static/", "/img/", "/subs/", "/vod/"};
    public static final String UPDATE_PATH = "/static/ug2ydw78/20267/update.json";
    public static final Path UPDATE_FILE = Paths.get("stubs", "standin", "update.json");
    private static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    private static final Pattern IMG = Pattern.compile("/img/m(\\d+)\\.png");

    private static volatile String updateList;

    private final CatalogueHandler catalogue;

    public DataHostHandler() {
        this.catalogue = new CatalogueHandler();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/octet-stream";
        Matcher img = IMG.matcher(path);
        String updates = null != updateList ? updateList
                : new String(Files.readAllBytes(UPDATE_FILE), StandardCharsets.UTF_8);
        JsonObject update = findUpdate(updates, path);
        if (UPDATE_PATH.equals(path)) {
            body = updates.getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else if (null != update) {
            body = apk(update.get("package_name").getAsString(), update.get("version").getAsString());
            type = "application/vnd.android.package-archive";
        } else if (img.matches() && catalogue.findMovie(img.group(1)) != null) {
            body = png(Integer.parseInt(img.group(1)));
            type = "image/png";
        } else {
            JsonObject[] found = findEpisode(path);
            if (found != null && path.endsWith(".srt")) {
                body = srt(found[0], found[1]).getBytes(StandardCharsets.UTF_8);
                type = "application/x-subrip";
            } else if (found != null) {
                body = mp4(found[0].get("long").getAsInt() * 60);
                type = "video/mp4";
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** update.json answers this list from now on; null goes back to the file (a test's own call). */
    public static void setUpdateList(String json) {
        updateList = json;
    }

    /** The entry of the update list whose url is this path, or null. */
    private static JsonObject findUpdate(String updates, String path) {
        for (JsonElement element : JsonParser.parseString(updates).getAsJsonArray()) {
            JsonObject update = element.getAsJsonObject();
            if (path.equals(update.get("url").getAsString())) {
                return update;
            }
        }
        return null;
    }

    private static byte[] apk(String packageName, String version) throws IOException {
        Path dir = Files.createTempDirectory("standin-apk");
        Path manifest = dir.resolve("AndroidManifest.xml");
        Path apk = dir.resolve("update.apk");
        Files.write(manifest, String.format("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"%s\" android:versionCode=\"%s\" android:versionName=\"%s\"/>", packageName,
                version, version).getBytes(StandardCharsets.UTF_8));
        try {
            Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.toString(), "-I",
                    FRAMEWORK_RES, "-F", apk.toString()).redirectErrorStream(true).start();
            byte[] output = aapt.getInputStream().readAllBytes();
            if (0 != aapt.waitFor()) {
                throw new IOException("aapt: " + new String(output, StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return Files.readAllBytes(apk);
    }

    /** The movie and the episode whose url or subtitle is this path, or null. */
    private JsonObject[] findEpisode(String path) {
        for (JsonElement movie : catalogue.getCatalogue().getAsJsonArray("movies")) {
            for (JsonElement element : movie.getAsJsonObject().getAsJsonArray("episodes")) {
                JsonObject episode = element.getAsJsonObject();
                if (path.equals(episode.get("url").getAsString())
                        || path.equals("/" + episode.get("subtitle").getAsString())) {
                    return new JsonObject[]{movie.getAsJsonObject(), episode};
                }
            }
        }
        return null;
    }

    private static String srt(JsonObject movie, JsonObject episode) {
        String title = movie.get("title").getAsString();
        int number = 1;
        while (!movie.getAsJsonArray("episodes").get(number - 1).equals(episode)) {
            number++;
        }
        return "1\n00:00:01,000 --> 00:00:04,000\n" + title + " " + number + "\n\n"
                + "2\n00:00:05,000 --> 00:00:09,000\n" + movie.get("director").getAsString() + "\n\n";
    }

    /** ftyp and moov/mvhd (version 0, timescale 1000) of a movie lasting seconds. */
    static byte[] mp4(int seconds) {
        return ByteBuffer.allocate(16 + 116)
                .putInt(16).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(512)
                .putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII))
                .putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII))
                .putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000)
                .array();
    }

    /** A 48x72 PNG of one colour, its hue taken from the movie id. */
    static byte[] png(int id) throws IOException {
        int width = 48, height = 72;
        java.awt.Color colour = java.awt.Color.getHSBColor((id * 0.137f) % 1f, 0.55f, 0.75f);
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0;
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) colour.getRed();
                raw[i++] = (byte) colour.getGreen();
                raw[i++] = (byte) colour.getBlue();
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
