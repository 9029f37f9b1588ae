/*
 * Stand-in for the catalog API server, which can't be had here. It serves what
 * com.brimelin.catalogapp.network.Requests calls, computed from a catalog data file
 * (stubs/catalog.json by default) that it reads again on every request:
 *   GET /version                  {"timestamp": n}
 *   GET /categories               every category, with its "languages" array and "parent_id"
 *   GET /categories/{id}/products the products whose "categories" list holds that id
 * A data file that can't be read gives 500, an unknown path 404.
 */
package com.brimelin.catalogapp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CatalogApiStub {

    public static final Path SAMPLE = Paths.get("stubs", "catalog.json");

    private static final Pattern PRODUCTS = Pattern.compile("/categories/(\\d+)/products");

    private final Path mDataFile;
    private final HttpServer mServer;

    /** Serves dataFile on 127.0.0.1 at a free port. */
    public CatalogApiStub(Path dataFile) throws IOException {
        mDataFile = dataFile;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The base address to give the app, ending in '/'. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject data;
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(mDataFile), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (Exception e) {
            send(exchange, 500, "{\"error\":\"catalog data unavailable\"}");
            return;
        }
        Matcher products = PRODUCTS.matcher(path);
        if (path.equals("/version")) {
            JsonObject version = new JsonObject();
            version.add("timestamp", data.get("timestamp"));
            send(exchange, 200, version.toString());
        } else if (path.equals("/categories")) {
            send(exchange, 200, data.get("categories").toString());
        } else if (products.matches()) {
            int categoryId = Integer.parseInt(products.group(1));
            JsonArray result = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("products")) {
                JsonObject product = element.getAsJsonObject().deepCopy();
                for (JsonElement category : product.remove("categories").getAsJsonArray()) {
                    if (category.getAsInt() == categoryId) {
                        result.add(product);
                    }
                }
            }
            send(exchange, 200, result.toString());
        } else {
            send(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
