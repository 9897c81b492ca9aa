// Stand-in for the LLM service: an OpenAI-style chat-completions server on 127.0.0.1. Its reply is
// computed from the request: it quotes the first line of the user message back, and a spore:… id
// found in that line becomes the unit of a SUMMON; otherwise the action is OBSERVE.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ChatCompletionsStandIn implements AutoCloseable {
    private static final Gson GSON = new Gson();
    private static final Pattern SPORE_ID = Pattern.compile("spore:[a-z0-9_]+");

    /** One request as it arrived: its path and its JSON body. */
    public record Received(String path, JsonObject body) {
        public String userMessage() {
            return body.getAsJsonArray("messages").get(1).getAsJsonObject().get("content").getAsString();
        }
    }

    private final HttpServer server;
    private final List<Received> received = new CopyOnWriteArrayList<>();

    public ChatCompletionsStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** http://127.0.0.1:PORT; requests go to any path that ends in /chat/completions. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<Received> received() {
        return received;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            if (!"POST".equals(exchange.getRequestMethod()) || !path.endsWith("/chat/completions")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            Received request = new Received(path, GSON.fromJson(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class));
            received.add(request);
            String firstLine = request.userMessage().lines().findFirst().orElse("");
            Matcher unit = SPORE_ID.matcher(firstLine);
            boolean summon = unit.find();
            String content = GSON.toJson(Map.of(
                    "response", "你说「" + firstLine + "」？哼，心智听见了。",
                    "action", summon ? "SUMMON" : "OBSERVE",
                    "unit", summon ? unit.group() : ""));
            byte[] reply = GSON.toJson(Map.of("object", "chat.completion", "choices", List.of(Map.of(
                    "index", 0,
                    "message", Map.of("role", "assistant", "content", content),
                    "finish_reason", "stop")))).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
