/*
 * 普SDKのリソースサーバのスタンドイン（本物のサーバではない）。
 * JDKのみで動き、ループバックで待ち受ける。
 * 起動: java stubs/ShabiResourceServer.java PORT APP_CODE API_KEY FOLDER
 * FOLDERの各サブフォルダが一つのリソースで、ファイル res1x, res15x, res2x, res3x を持つ。
 * PORTが0の場合、空いているポートを使う。待ち受けたポートを最初の行に出力する。
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ShabiResourceServer {

    private static final String[] DENSITIES = {"res1x", "res15x", "res2x", "res3x"};

    public static void main(String[] args) throws Exception {
        String appCode = args[1];
        String apiKey = args[2];
        File folder = new File(args[3]).getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress(
                InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/native/resource", exchange -> {
            Map<String, String> params = new TreeMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1],
                                StandardCharsets.UTF_8));
            }
            String signature = params.remove("signature");
            if (!appCode.equals(params.get("appCode")) || !sign(params, apiKey).equals(signature)) {
                send(exchange, 403, new byte[0]);
                return;
            }
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
            StringBuilder json = new StringBuilder("{\"resources\":[");
            File[] resources = folder.listFiles(File::isDirectory);
            Arrays.sort(resources);
            for (File resource : resources) {
                json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                        .append("{\"name\":\"").append(resource.getName())
                        .append("\",\"images\":{");
                String separator = "";
                for (String density : DENSITIES) {
                    if (new File(resource, density).isFile()) {
                        json.append(separator).append('"').append(density).append("Url\":\"")
                                .append(base).append(resource.getName()).append('/')
                                .append(density).append('"');
                        separator = ",";
                    }
                }
                json.append("}}");
            }
            send(exchange, 200, json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/files/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath().substring(7))
                    .getCanonicalFile();
            if (file.toPath().startsWith(folder.toPath()) && file.isFile()) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
        System.out.println("ShabiResourceServer listening on port "
                + server.getAddress().getPort());
    }

    private static String sign(Map<String, String> sortedParams, String apiKey) {
        StringBuilder message = new StringBuilder();
        sortedParams.forEach((key, value) -> message.append(message.length() == 0 ? "" : "&")
                .append(key).append('=').append(value));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(apiKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(message.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        System.out.println(exchange.getRequestURI().getPath() + " " + status);
    }
}
