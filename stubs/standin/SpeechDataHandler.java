/*
 * Stand-in for the speech data servers (static.speechdata.example and static.downloads.example):
 * builds, at start, one Lucene 4.10.4 index per speech category from the catalogue data file and
 * serves the index list (/lucene/lucene_conf_json_20267) and each index as
 * /lucene/<NAME>/<version>.zip. Rows keep the catalogue's text as SRC_TEXT and its simplified
 * form (what the app searches with) in CHS_TEXT and the pinyin fields.
 */
package standin;

import com.github.promeg.pinyinhelper.Pinyin;
import com.github.promeg.tinypinyin.lexicons.java.cncity.CnCityDict;
import com.github.houbb.opencc4j.util.ZhConverterUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class SpeechDataHandler implements HttpHandler {
    public static final String VERSION = "20240101";
    public static final String CONF_PATH = "/lucene/lucene_conf_json_20267";

    private final Map<String, byte[]> files = new LinkedHashMap<>();

    /** Builds the indexes from the catalogue data file. */
    public SpeechDataHandler() {
        try {
            build(new CatalogueHandler());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void build(CatalogueHandler catalogue) throws IOException {
        Map<Integer, JsonObject> kinds = new LinkedHashMap<>();
        for (JsonElement kind : catalogue.getCatalogue().getAsJsonArray("category")) {
            kinds.put(kind.getAsJsonObject().get("id").getAsInt(), kind.getAsJsonObject());
        }
        List<Title> titles = new ArrayList<>();
        Map<Integer, String> kindNames = new LinkedHashMap<>();
        for (JsonElement element : catalogue.getCatalogue().getAsJsonArray("movies")) {
            JsonObject movie = element.getAsJsonObject();
            Title t = new Title();
            t.mid = movie.get("id").getAsInt();
            t.kid = movie.get("cid").getAsInt();
            JsonObject kind = kinds.get(t.kid);
            t.pid = kind == null ? 0 : kind.get("pid").getAsInt();
            t.title = text(movie, "title");
            t.img = text(movie, "img");
            t.actor = text(movie, "actor");
            t.director = text(movie, "director");
            t.area = text(movie, "area");
            t.language = text(movie, "language");
            t.year = text(movie, "year");
            t.tag = kind == null ? null : text(kind, "name");
            titles.add(t);
            if (kind != null) {
                kindNames.put(t.kid, t.tag);
            }
        }
        build(titles, kindNames);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = files.get(exchange.getRequestURI().getPath());
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** One catalogue title with the details the speech indexes hold. */
    private static final class Title {
        int mid, kid, pid;
        String title, img, actor, director, area, language, tag, year;
    }

    /** Builds the indexes from the titles and the category names by id (kid). */
    private void build(List<Title> titles, Map<Integer, String> kindNames) throws IOException {
        Pinyin.init(Pinyin.newConfig().with(CnCityDict.getInstance()));
        Map<String, List<Document>> indexes = new LinkedHashMap<>();
        List<Document> titleDocs = new ArrayList<>();
        Map<String, Set<String>> values = new LinkedHashMap<>();
        for (String kind : new String[]{"ACTOR", "DIRECTOR", "LANGUAGE", "AREA"}) {
            values.put(kind, new LinkedHashSet<>());
        }
        for (Title t : titles) {
            Document doc = document(t.title, "VOD_TITLE", t.mid, String.valueOf(t.pid), String.valueOf(t.kid), t.img);
            addField(doc, "ACTOR", simple(t.actor));
            addField(doc, "DIRECTOR", simple(t.director));
            addField(doc, "LANGUAGE", simple(t.language));
            addField(doc, "AREA", simple(t.area));
            addField(doc, "TAG", simple(t.tag));
            addField(doc, "YEAR", t.year);
            titleDocs.add(doc);
            String[] texts = {t.actor, t.director, t.language, t.area};
            int i = 0;
            for (Set<String> set : values.values()) {
                for (String value : splitNames(texts[i++])) {
                    set.add(value);
                }
            }
        }
        indexes.put("VOD_TITLE", titleDocs);
        for (Map.Entry<String, Set<String>> entry : values.entrySet()) {
            String name = "VOD_" + entry.getKey();
            List<Document> docs = new ArrayList<>();
            for (String value : entry.getValue()) {
                docs.add(document(value, name, 0, "0", "0", ""));
            }
            indexes.put(name, docs);
        }
        List<Document> kindDocs = new ArrayList<>();
        for (Map.Entry<Integer, String> kind : kindNames.entrySet()) {
            kindDocs.add(document(kind.getValue(), "VOD_CATEGORY", 0, "0", String.valueOf(kind.getKey()), ""));
        }
        indexes.put("VOD_CATEGORY", kindDocs);

        JsonArray conf = new JsonArray();
        for (Map.Entry<String, List<Document>> index : indexes.entrySet()) {
            if (index.getValue().isEmpty()) {
                continue;
            }
            int[] fileNum = new int[1];
            files.put("/lucene/" + index.getKey() + "/" + VERSION + ".zip", zipIndex(index.getValue(), fileNum));
            JsonObject item = new JsonObject();
            item.addProperty("name", index.getKey());
            item.addProperty("version", VERSION);
            item.addProperty("c_file_num", fileNum[0]);
            conf.add(item);
        }
        files.put(CONF_PATH, conf.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String simple(String text) {
        return text == null ? null : ZhConverterUtil.toSimple(text);
    }

    private static List<String> splitNames(String text) {
        List<String> names = new ArrayList<>();
        if (text != null) {
            for (String name : text.split("[,，、/|\\s]+")) {
                if (!name.isEmpty()) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    /** A row as the app's SpeechQuery spells it: pinyin " A B C ", without spaces, and initials. */
    private static Document document(String text, String textType, int mid, String pid, String cid, String img) {
        String chsText = simple(text);
        String pinyin = Pinyin.toPinyin(chsText, " ");
        StringBuilder letters = new StringBuilder();
        for (String syllable : pinyin.split(" ")) {
            if (!syllable.isEmpty()) {
                letters.append(syllable.charAt(0));
            }
        }
        Document doc = new Document();
        addField(doc, "SRC_TEXT", text);
        addField(doc, "CHS_TEXT", chsText);
        addField(doc, "PIN_YIN", " " + pinyin + " ");
        addField(doc, "PIN_YIN_NO_SPACE", pinyin.replace(" ", ""));
        addField(doc, "LETTER", letters.toString());
        addField(doc, "TEXT_TYPE", textType);
        addField(doc, "PID", pid);
        addField(doc, "CID", cid);
        addField(doc, "MID", String.valueOf(mid));
        addField(doc, "PIN_YIN_NUM", String.valueOf(pinyin.split(" ").length));
        addField(doc, "IMG", img);
        return doc;
    }

    private static void addField(Document doc, String name, String value) {
        if (value != null) {
            doc.add(new StringField(name, value, Field.Store.YES));
        }
    }

    /** Writes the documents as one index and zips its files under the folder VERSION/. */
    private static byte[] zipIndex(List<Document> docs, int[] fileNum) throws IOException {
        File dir = Files.createTempDirectory("speech-index").toFile();
        try {
            try (FSDirectory directory = FSDirectory.open(dir);
                 IndexWriter writer = new IndexWriter(directory,
                         new IndexWriterConfig(Version.LUCENE_4_10_4, new KeywordAnalyzer()))) {
                writer.addDocuments(docs);
            }
            new File(dir, IndexWriter.WRITE_LOCK_NAME).delete();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            File[] indexFiles = dir.listFiles();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (File file : indexFiles) {
                    zip.putNextEntry(new ZipEntry(VERSION + "/" + file.getName()));
                    zip.write(Files.readAllBytes(file.toPath()));
                    zip.closeEntry();
                }
            }
            fileNum[0] = indexFiles.length;
            return out.toByteArray();
        } finally {
            for (File file : dir.listFiles()) {
                file.delete();
            }
            dir.delete();
        }
    }
}
