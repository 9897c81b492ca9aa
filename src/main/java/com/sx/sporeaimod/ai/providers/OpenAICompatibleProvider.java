/*
 * Sends one chat-completions request and pulls the reply text out of the first choice. The JSON
 * body is built once, then each attempt posts it to endpoint(apiUrl) with a bearer key, and a
 * failed or non-2xx attempt moves on to the next. Subclasses change only endpoint, so every
 * provider shares the body shape, the retry loop and the one static HttpClient. An interrupt ends
 * the loop at once.
 */
package com.sx.sporeaimod.ai.providers;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sx.sporeaimod.ai.AIProvider;
import com.sx.sporeaimod.ai.AIRequestOptions;

/**
 * Posts an OpenAI-style chat-completions request and returns the first choice's content. Any
 * failure, after the retries, gives "".
 */
public class OpenAICompatibleProvider implements AIProvider {
    /**
     * One Gson shared by all calls; it turns the nested Map and List literals into the request
     * JSON.
     */
    private static final Gson GSON = new Gson();
    /**
     * Shared by every instance and subclass; this 10-second limit covers connecting only, while
     * each request sets its own overall timeout below.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    @Override
    public String ask(String apiUrl, String apiKey, String model, String systemPrompt, String userPrompt, AIRequestOptions options) {
        // Built outside the loop so every retry sends the same body; Map.of rejects null values,
        // so a null model or prompt throws here before any request rather than giving "".
        String body = GSON.toJson(Map.of(
                "model", model,
                "messages", List.of(Map.of("role", "system", "content", systemPrompt), Map.of("role", "user", "content", userPrompt)),
                "max_tokens", options.maxTokens(),
                "response_format", Map.of("type", "json_object")));
        // There are retries + 1 attempts, so retries 0 gives one and 2 gives three; a negative
        // count makes none and returns "".
        for (int attempt = 0; attempt <= options.retries(); attempt++) {
            try {
                // A null apiUrl throws NullPointerException inside the try, so it is caught and
                // retried like any other failure.
                HttpRequest request = HttpRequest.newBuilder(URI.create(endpoint(apiUrl.trim())))
                        .timeout(Duration.ofSeconds(options.timeoutSeconds()))
                        .header("Content-Type", "application/json")
                        .header("Authorization", "Bearer " + apiKey)
                        .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8))
                        .build();
                // Blocks the calling thread until the reply arrives or the per-request timeout
                // ends.
                HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
                // Only 2xx bodies are read; a 429 or 500 falls through to the next attempt at
                // once, with no delay.
                if (response.statusCode() / 100 == 2) {
                    // Expects choices[0].message.content to be a string; a missing or non-string
                    // field throws, which counts as a failed attempt.
                    return JsonParser.parseString(response.body()).getAsJsonObject()
                            .getAsJsonArray("choices").get(0).getAsJsonObject()
                            .getAsJsonObject("message").get("content").getAsString();
                }
            } catch (InterruptedException interrupted) {
                // Restores the interrupt flag for the caller, and no further attempt is made.
                Thread.currentThread().interrupt();
                return "";
            } catch (Exception failed) {
                // A bad URL, a refused connection, a timeout or an odd body: try again, then give up.
            }
        }
        // Reached when every attempt threw or got a non-2xx status.
        return "";
    }

    /** The URL the request is posted to; the configured one as it is. */
    protected String endpoint(String apiUrl) {
        // VolcengineProvider overrides this to add the chat-completions path to a base URL.
        return apiUrl;
    }
}
