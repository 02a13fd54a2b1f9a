/*
 * Stand-in for Discord's servers (not Discord): the REST API under /api/v9, only the calls the
 * example bot makes. Every call but the gateway URL needs the bot's token.
 */
package standin.discord;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Answers each HTTP request once: it strips the version prefix, URL-decodes the path segments,
 * checks the bot token, then dispatches on the method and path with numeric segments masked as #
 * and replies with JSON from the shared Guild or a Discord-style error object.
 */
class Rest implements HttpHandler {

    private final Guild guild;
    private final String gatewayUrl;

    Rest(Guild guild, String gatewayUrl) {
        this.guild = guild;
        this.gatewayUrl = gatewayUrl;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            String[] path = exchange.getRequestURI().getRawPath().replaceFirst("^/api/v\\d+/", "").split("/");
            for (int i = 0; i < path.length; i++) path[i] = URLDecoder.decode(path[i], StandardCharsets.UTF_8);
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Any path starting with gateway, gateway/bot included, is answered without the token,
            // with shard and session-limit numbers that are fixed here; Discord requires the bot
            // token on gateway/bot and returns only the url on plain gateway.
            if (path[0].equals("gateway")) {
                answer(exchange, 200, Guild.JSON.createObjectNode().put("url", gatewayUrl).put("shards", 1)
                        .set("session_start_limit", Guild.JSON.createObjectNode().put("total", 1000).put("remaining", 1000)
                                .put("reset_after", 0).put("max_concurrency", 1)));
            } else if (!("Bot " + guild.token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                answer(exchange, 401, error("401: Unauthorized", 0));
            } else {
                route(exchange, method, path, body.length == 0 ? null : Guild.JSON.readTree(body));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer(exchange, 500, error(e.toString(), 0));
        }
    }

    private void route(HttpExchange exchange, String method, String[] path, JsonNode body) throws IOException {
        String call = method + " " + String.join("/", path).replaceAll("(?<=/)\\d+(?=/|$)", "#");
        if (call.equals("GET users/@me")) {
            answer(exchange, 200, guild.user(guild.bot).put("verified", true).put("mfa_enabled", false));
        } else if (call.equals("GET users/#")) {
            JsonNode member = guild.member(path[1]);
            answer(exchange, member == null ? 404 : 200, member == null ? error("Unknown User", 10013) : guild.user(member));
        } else if (method.equals("GET") && path[0].equals("invites") && path.length == 2) {
            answer(exchange, path[1].equals(guild.invite) ? 200 : 404, path[1].equals(guild.invite) ? guild.invite() : error("Unknown Invite", 10006));
        } else if (path[0].equals("channels") && path.length > 2 && !path[1].equals(guild.channelId)) {
            answer(exchange, 404, error("Unknown Channel", 10003));
        } else if (call.equals("POST channels/#/messages")) {
            answer(exchange, 200, guild.post(guild.bot, body.path("content").asText(""), body.get("embeds")));
        } else if (call.equals("PATCH channels/#/messages/#")) {
            found(exchange, guild.edit(path[3], body));
        } else if (call.equals("DELETE channels/#/messages/#")) {
            done(exchange, guild.delete(path[3]));
        } else if (call.matches("(PUT|DELETE) channels/#/messages/#/reactions/[^/]+/(@me|#)")) {
            JsonNode member = path[6].equals("@me") ? guild.bot : guild.member(path[6]);
            done(exchange, member != null && guild.react(guild.bot, member, path[3], path[5], method.equals("PUT")));
        } else if (call.equals("DELETE channels/#/messages/#/reactions")) {
            done(exchange, guild.clearReactions(path[3]));
        } else {
            System.out.println("rest: no stand-in for " + method + " " + exchange.getRequestURI());
            answer(exchange, 404, error("404: Not Found", 0));
        }
    }

    private void found(HttpExchange exchange, JsonNode message) throws IOException {
        answer(exchange, message == null ? 404 : 200, message == null ? error("Unknown Message", 10008) : message);
    }

    private void done(HttpExchange exchange, boolean done) throws IOException {
        if (done) exchange.sendResponseHeaders(204, -1);
        else answer(exchange, 404, error("Unknown Message", 10008));
    }

    private static JsonNode error(String message, int code) {
        return Guild.JSON.createObjectNode().put("message", message).put("code", code);
    }

    private static void answer(HttpExchange exchange, int status, JsonNode json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

}
