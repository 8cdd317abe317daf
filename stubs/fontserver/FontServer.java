/*
 * Stand-in for the store's font server (stubs/): the public web-fonts catalogue API that FontServerApi
 * reads, and the hosting of the font files and of previews.zip that StorageManager downloads.
 * It serves, on 127.0.0.1, from a folder of font files named "<family>-<variant>.ttf" (variant as the
 * catalogue keys it: regular, italic, 700, 700italic, 300, ...; e.g. "DejaVu Sans-700.ttf"):
 *   /webfonts/v1/webfonts  {"items":[{"family":..,"variants":[..],"files":{variant: url}}]}, families
 *                          by name, variants by weight then italic
 *   /fonts/<file name>     the font files
 *   /previews.zip          one placeholder "<family>.png" per family (a solid disc)
 * Run: java stubs/fontserver/FontServer.java <fonts folder> <port>   (the app: -Dfontio.server=http://127.0.0.1:<port>)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public class FontServer {
    static File dir;

    public static void main(String[] args) throws IOException {
        dir = new File(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/", FontServer::handle);
        server.start();
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File font = new File(dir, path.substring(path.lastIndexOf('/') + 1));
        byte[] body = null;
        // Only the path is read, so the query string, including any key or sort parameter, is
        // ignored, unlike the real web-fonts catalogue, which needs an API key; items here also
        // carry only family, variants and files, without the category, subsets and version that
        // the catalogue sends.
        if (path.equals("/webfonts/v1/webfonts")) {
            body = catalogue("http://" + exchange.getRequestHeaders().getFirst("Host") + "/fonts/").getBytes("UTF-8");
        } else if (path.equals("/previews.zip")) {
            body = previews();
        } else if (path.startsWith("/fonts/") && font.isFile()) {
            body = Files.readAllBytes(font.toPath());
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }

    /** family -> (order of the variant: weight * 2, plus 1 for italic) -> file name. */
    static Map<String, TreeMap<Integer, String>> families() {
        Map<String, TreeMap<Integer, String>> families = new TreeMap<>();
        for (String name : dir.list()) {
            int dash = name.lastIndexOf('-');
            int dot = name.lastIndexOf('.');
            if (dash < 1 || dot < dash) continue;
            String variant = name.substring(dash + 1, dot);
            int weight = Character.isDigit(variant.charAt(0)) ? Integer.parseInt(variant.replace("italic", "")) : 400;
            families.computeIfAbsent(name.substring(0, dash), f -> new TreeMap<>())
                    .put(weight * 2 + (variant.endsWith("italic") ? 1 : 0), name);
        }
        return families;
    }

    static String catalogue(String fontsUrl) throws IOException {
        StringBuilder json = new StringBuilder("{\"kind\":\"webfonts#webfontList\",\"items\":[");
        for (Map.Entry<String, TreeMap<Integer, String>> family : families().entrySet()) {
            StringBuilder variants = new StringBuilder();
            StringBuilder files = new StringBuilder();
            for (String name : family.getValue().values()) {
                String variant = name.substring(family.getKey().length() + 1, name.lastIndexOf('.'));
                String sep = variants.length() == 0 ? "" : ",";
                variants.append(sep).append('"').append(variant).append('"');
                files.append(sep).append('"').append(variant).append("\":\"").append(fontsUrl)
                        .append(URLEncoder.encode(name, "UTF-8").replace("+", "%20")).append('"');
            }
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"family\":\"").append(family.getKey())
                    .append("\",\"variants\":[").append(variants).append("],\"files\":{").append(files).append("}}");
        }
        return json.append("]}").toString();
    }

    static byte[] previews() throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String family : families().keySet()) {
                BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(family.hashCode() & 0xFFFFFF));
                g.fillOval(40, 0, 40, 40);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                out.putNextEntry(new ZipEntry(family + ".png"));
                out.write(png.toByteArray());
            }
        }
        return zip.toByteArray();
    }
}
