/*
 * Stand-in for the app's own server, not in this repository: does each UserService call's work for one merchant.
 * Arguments: PORT, the merchant's state (properties), tracking entries (number, phone, time, content).
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class AppServer {
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]), Path.of(args[2]));
    }

    public static HttpServer start(int port, Path stateFile, Path expressFile) throws IOException {
        Properties state = new Properties();
        try (Reader reader = Files.newBufferedReader(stateFile)) {
            state.load(reader);
        }
        List<String> entries = Files.readAllLines(expressFile);
        Path files = Files.createTempDirectory("app-server");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/auth/status", exchange -> reply(exchange, 200, json(state)));
        server.createContext("/auth/face", exchange -> {
            String image = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), UTF_8).replaceFirst("^image=", ""), UTF_8);
            boolean face;
            try {
                face = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(image))) != null;
            } catch (IOException | IllegalArgumentException e) {
                face = false;
            }
            if (face) {
                state.setProperty("isFace", "1");
            }
            reply(exchange, face ? 200 : 400, face ? json(state) : "人脸图像无法识别");
        });
        server.createContext("/auth/license/", exchange -> {
            String type = exchange.getRequestURI().getPath().substring("/auth/license/".length());
            String key = type.equals("3") ? "businessLicenseStatus" : "tobaccoLicenseStatus";
            byte[] body = exchange.getRequestBody().readAllBytes();
            String text = new String(body, ISO_8859_1);
            // the file: the only part of the multipart body
            int start = text.indexOf("\r\n\r\n") + 4;
            int end = text.indexOf("\r\n--" + exchange.getRequestHeaders().getFirst("Content-Type").replaceFirst(".*boundary=", ""), start);
            if (end <= start) {
                reply(exchange, 400, "上传的文件为空");
                return;
            }
            Path file = Files.write(files.resolve(type + "-" + System.nanoTime()), Arrays.copyOfRange(body, start, end));
            state.setProperty(key, "0");
            reply(exchange, 200, quote("http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/" + file.getFileName()));
        });
        server.createContext("/files/", exchange -> reply(exchange, 200,
                Files.readAllBytes(files.resolve(Path.of(exchange.getRequestURI().getPath()).getFileName()))));
        server.createContext("/express", exchange -> {
            String[] number = exchange.getRequestURI().getQuery().replaceFirst("^number=", "").split(":", 2);
            StringJoiner found = new StringJoiner(",", "{\"dataArray\":[", "]}").setEmptyValue("");
            String error = "未查询到该快递单号";
            for (String line : entries) {
                String[] entry = line.split("\t", 4);
                // an SF number shows only with the last four digits of the phone on record
                if (!entry[0].equalsIgnoreCase(number[0])) {
                    continue;
                } else if (number[0].toUpperCase().startsWith("SF") && (number.length < 2 || number[1].length() != 4 || !entry[1].endsWith(number[1]))) {
                    error = "手机号后四位不正确";
                } else {
                    found.add("{\"time\":" + quote(entry[2]) + ",\"content\":" + quote(entry[3]) + "}");
                }
            }
            reply(exchange, found.length() > 0 ? 200 : 400, found.length() > 0 ? found.toString() : error);
        });
        server.start();
        return server;
    }

    private static String json(Properties state) {
        StringJoiner json = new StringJoiner(",", "{", "}");
        state.forEach((key, value) -> json.add(quote((String) key) + ":" + quote((String) value)));
        return json.toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        reply(exchange, code, body.getBytes(UTF_8));
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
