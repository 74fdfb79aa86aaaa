// Stand-in for the event API server, which can't be had here: it serves the files of a folder (a
// folder's path answers the JSON array of its files, in name order) and records each survey answer
// it is sent, refusing a survey that has no file in surveys/.
// Start: java stubs/server/ApiServer.java stubs/content 8585
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class ApiServer {

    private static final Pattern ANSWERS = Pattern.compile("/surveys/([^/]+)/answers");

    /**
     * Each answer received, as the survey id, a space and the request body.
     */
    public final List<String> answers = Collections.synchronizedList(new ArrayList<>());
    private final Path root;
    private final HttpServer server;

    public ApiServer(Path root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher answer = ANSWERS.matcher(path);
        Path file = root.resolve(path.substring(1));
        byte[] body = null;
        if (exchange.getRequestMethod().equals("POST")) {
            if (answer.matches() && Files.isRegularFile(root.resolve("surveys/" + answer.group(1) + ".json"))) {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                answers.add(answer.group(1) + " " + text);
                System.out.println("answer for survey " + answer.group(1) + ": " + text);
                body = "{}".getBytes(StandardCharsets.UTF_8);
            }
        } else if (Files.isDirectory(file)) {
            List<String> items = new ArrayList<>();
            try (Stream<Path> files = Files.list(file).sorted()) {
                for (Path item : (Iterable<Path>) files::iterator) {
                    items.add(Files.readString(item));
                }
            }
            body = ("[" + String.join(",", items) + "]").getBytes(StandardCharsets.UTF_8);
        } else if (Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("API stand-in serving " + args[0] + " on http://localhost:" + server.getPort() + "/");
    }
}
