// Stand-in for the CMS, the image and web servers and the store list: files under data/, images drawn on the fly.
package standin;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import standin.BackendServer.HttpError;
import standin.BackendServer.Reply;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * No authentication here. CMS folders and pages are read from data/cms/{folders,pages}/<id>.json
 * on each request, with "{{BASE}}" replaced by the server's base URL.
 */
final class Content {

    private final Path data;
    private final String baseUrl;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    Content(Path data, String baseUrl) {
        this.data = data;
        this.baseUrl = baseUrl;
    }

    void register(BackendServer s) {
        s.route("GET", "cms/folders/([^/]+)", r -> cms("folders", r.group(1)));
        s.route("GET", "cms/pages/([^/]+)", r -> cms("pages", r.group(1)));
        s.route("GET", "images/([^/]+)", r -> image(r.group(1)));
        s.route("GET", "downloads/promotions/([^/]+)\\.jpg", r -> image(r.group(1)));
        s.route("GET", "web/(.+)", r -> webPage(r.group(1)));
        s.route("GET", "app/v1/stores", r -> json(data.resolve("stores.json")));
    }

    private Reply cms(String kind, String id) throws IOException {
        if (!id.matches("\\d{1,12}")) {
            throw new HttpError(404, "not_found");
        }
        return json(data.resolve("cms").resolve(kind).resolve(id + ".json"));
    }

    private Reply json(Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            throw new HttpError(404, "not_found");
        }
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{{BASE}}", baseUrl);
        try {
            return Reply.json(JsonParser.parseString(text));
        } catch (JsonParseException e) {
            throw new IllegalStateException("broken data file " + file, e);
        }
    }

    /** A PNG in a colour derived from the id; 404 for ids that are not numbers. */
    private Reply image(String id) {
        if (!id.matches("\\d{1,18}")) {
            throw new HttpError(404, "not_found");
        }
        byte[] png = images.computeIfAbsent(id, Png::forId);
        return new Reply(200, "image/png", png).header("Cache-Control", "max-age=3600");
    }

    /** A tiny HTML page whose heading names the page, e.g. web/news-1 gives "News 1". */
    private Reply webPage(String path) {
        String name = path.replaceAll("/+$", "");
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[-_]+", " ").trim();
        String title = name.isEmpty() ? "Shop" : Character.toUpperCase(name.charAt(0)) + name.substring(1);
        title = title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + title + "</title></head>\n<body><h1>" + title + "</h1>\n"
                + "<p>This page is served by the local stand-in for the Shop web site.</p></body></html>\n";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
