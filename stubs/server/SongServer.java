/*
 * Stand-in for the song server, which can't be had here. Plain Java on the JDK's HTTP server,
 * bound to loopback: java stubs/server/SongServer.java [port] (default 8642, run from the project
 * root). Every answer is computed from catalogue.tsv on each request; JSON in the format that
 * SongParser reads: {"account": {...}, "songs": [...]}.
 *   /start                  the start list (songs in list 0) with the account of account.properties
 *   /list?number=N&nation=C the songs in list N; songs that name nations only for nation C
 *   /search?q=words         the songs whose title and artist hold every word of the query
 *   /stream/ID, /thumb/ID   the song's stream (silence.wav) and thumbnail (thumb.png)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class SongServer implements HttpHandler {

    private final File dir;

    SongServer(File dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8642, new File("stubs/server"));
        System.out.println("Song server on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** Port 0 takes any free port; the server's address tells which. */
    public static HttpServer start(int port, File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new SongServer(dir));
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        List<String> rows = Files.readAllLines(new File(dir, "catalogue.tsv").toPath(), StandardCharsets.UTF_8);
        rows.removeIf(row -> row.startsWith("#") || row.split("\t").length < 5);
        StringBuilder songs = new StringBuilder();
        String account = null;
        if (path.startsWith("/stream/") || path.startsWith("/thumb/")) {
            String id = path.substring(path.lastIndexOf('/') + 1);
            for (String row : rows) {
                if (row.split("\t")[0].equals(id)) {
                    send(exchange, 200, Files.readAllBytes(new File(dir, path.startsWith("/stream/") ? "silence.wav" : "thumb.png").toPath()));
                    return;
                }
            }
            send(exchange, 404, new byte[0]);
            return;
        } else if (path.equals("/start")) {
            account = account();
            for (String row : rows)
                if (inList(row, "0", null))
                    add(songs, row, base);
        } else if (path.equals("/list") && query.containsKey("number")) {
            for (String row : rows)
                if (inList(row, query.get("number"), query.get("nation")))
                    add(songs, row, base);
        } else if (path.equals("/search") && query.containsKey("q")) {
            String[] words = query.get("q").toLowerCase(Locale.ROOT).trim().split("\\s+");
            for (String row : rows) {
                String[] f = row.split("\t");
                String text = (f[1] + " " + f[2]).toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String word : words)
                    all &= text.contains(word);
                if (all)
                    add(songs, row, base);
            }
        } else {
            send(exchange, 404, new byte[0]);
            return;
        }
        String json = "{" + (account == null ? "" : "\"account\":" + account + ",") + "\"songs\":[" + songs + "]}";
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    // A row: id, title, artist, video id, lists (comma separated), nations (comma separated, may be empty).
    private static boolean inList(String row, String number, String nation) {
        String[] f = (row + "\t ").split("\t");
        if (!Arrays.asList(f[4].split(",")).contains(number))
            return false;
        return nation == null || nation.length() == 0 || f[5].trim().length() == 0 || Arrays.asList(f[5].trim().split(",")).contains(nation);
    }

    private static void add(StringBuilder songs, String row, String base) {
        String[] f = row.split("\t");
        if (songs.length() > 0)
            songs.append(',');
        songs.append("{\"id\":").append(quote(f[0])).append(",\"title\":").append(quote(f[1]))
                .append(",\"artist\":").append(quote(f[2])).append(",\"videoId\":").append(quote(f[3]))
                .append(",\"url\":").append(quote(base + "stream/" + f[0]))
                .append(",\"thumbnailUrl\":").append(quote(base + "thumb/" + f[0])).append('}');
    }

    private String account() throws IOException {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(new File(dir, "account.properties"))) {
            p.load(in);
        }
        return "{\"name\":" + quote(p.getProperty("name", "")) + ",\"exitTitle\":" + quote(p.getProperty("exitTitle", ""))
                + ",\"exitText\":" + quote(p.getProperty("exitText", "")) + ",\"sharePackage\":" + quote(p.getProperty("sharePackage", "")) + "}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return map;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", status == 200 && body.length > 0 && body[0] == '{' ? "application/json" : "application/octet-stream");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
