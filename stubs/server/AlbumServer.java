/*
 * Keeps one static server and the album rows read at the first start. Later start calls, whatever
 * their port, return without rereading albums.txt. Each row is split on "|" with empty fields
 * kept, and handle reads these columns: 0 as id, 1 as package, 2 as name, 3 as size, 4 as image
 * key, 5 as wallpaper count and 6 as detail. A missing query parameter counts as "0".
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Stand-in for the album server, which can't be had here. It answers the app's two requests from
 * albums.txt beside it, and serves each image its answers name as a solid-colour PNG of the asked
 * width:
 * GET /albums?page=N gives page N of the albums (PAGE_SIZE each, empty past the last);
 * GET /album/change?count=C&last_id=L gives the album after the one with id L (the first when
 * there is none), with its wallpapers;
 * GET /img/RRGGBB..._Wx.webp gives a PNG W wide and W/2 high in colour RRGGBB.
 * Tests and the start run it in-process; alone, from the project root:
 * java stubs/server/AlbumServer.java [port]
 */
public class AlbumServer {
    static final int PAGE_SIZE = 4;
    private static final int DEFAULT_PORT = 18615;
    private static final Pattern IMAGE = Pattern.compile("/img/(\\p{XDigit}{6})[^_]*_(\\d{1,4})x\\.webp");
    private static HttpServer sServer;
    private static List<String[]> sAlbums;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    }

    /** Starts the server on a loopback port, once per process. */
    public static synchronized void start(int port) throws IOException {
        if (sServer != null) {
            return;
        }
        sAlbums = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/server/albums.txt"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#")) {
                sAlbums.add(line.split("\\|", -1));
            }
        }
        sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        sServer.createContext("/", AlbumServer::handle);
        sServer.start();
    }

    public static synchronized void stop() {
        sServer.stop(0);
        sServer = null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        Matcher image = IMAGE.matcher(path);
        if (path.equals("/albums")) {
            int page = Integer.parseInt(param(query, "page"));
            StringBuilder json = new StringBuilder("[");
            for (int i = page * PAGE_SIZE; i < Math.min(sAlbums.size(), (page + 1) * PAGE_SIZE); i++) {
                String[] album = sAlbums.get(i);
                json.append(json.length() > 1 ? "," : "").append("{\"package\":").append(quote(album[1]))
                        .append(",\"source\":").append(quote(base + "img/" + album[4]))
                        .append(",\"name\":").append(quote(album[2]))
                        .append(",\"size\":").append(quote(album[3]))
                        .append(",\"count\":").append(quote(album[5])).append('}');
            }
            send(exchange, 200, "application/json", json.append(']').toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/album/change")) {
            String lastId = param(query, "last_id");
            int next = 0;
            for (int i = 0; i < sAlbums.size(); i++) {
                if (sAlbums.get(i)[0].equals(lastId)) {
                    next = (i + 1) % sAlbums.size();
                }
            }
            String[] album = sAlbums.get(next);
            StringBuilder json = new StringBuilder("{\"id\":").append(album[0])
                    .append(",\"package\":").append(quote(album[1]))
                    .append(",\"detail\":").append(quote(album[6]))
                    .append(",\"cover\":").append(quote(base + "img/" + album[4]))
                    .append(",\"wallpapers\":[");
            for (int i = 0; i < Integer.parseInt(album[5]); i++) {
                json.append(i > 0 ? "," : "").append("{\"source\":")
                        .append(quote(base + "img/" + album[4] + "-" + i)).append('}');
            }
            send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        } else if (image.matches()) {
            int width = Math.max(1, Integer.parseInt(image.group(2)));
            BufferedImage png = new BufferedImage(width, Math.max(1, width / 2), BufferedImage.TYPE_INT_RGB);
            int rgb = Integer.parseInt(image.group(1), 16);
            for (int y = 0; y < png.getHeight(); y++) {
                for (int x = 0; x < width; x++) {
                    png.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(png, "png", out);
            send(exchange, 200, "image/png", out.toByteArray());
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "0";
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
