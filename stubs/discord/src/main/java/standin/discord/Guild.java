/*
 * Stand-in for Discord's servers (not Discord): the state of its one guild, loaded from the data
 * file, and every change to it, printed on the console and dispatched on the gateway.
 */
package standin.discord;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Guild {

    static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern USER_MENTION = Pattern.compile("<@!?(\\d+)>");
    private static final Pattern ROLE_MENTION = Pattern.compile("<@&(\\d+)>");

    final String token;
    final String invite;
    final String id;
    final String name;
    private final String ownerId;
    final String channelId;
    private final String channelName;
    private final JsonNode roles;
    private final List<JsonNode> members = new ArrayList<>();
    final JsonNode bot;
    /**
     * Every member gets the same join time, the moment this process started, while Discord reports
     * when each member actually joined.
     */
    private final String joinedAt = Instant.now().toString();
    private final Map<String, ObjectNode> messages = new HashMap<>();
    /** Per message: emoji, then the ids of the users who reacted with it. */
    private final Map<String, Map<String, Set<String>>> reactions = new HashMap<>();
    private long lastId = (System.currentTimeMillis() - 1420070400000L) << 22;
    Gateway gateway;

    Guild(File dataFile) throws IOException {
        JsonNode data = JSON.readTree(dataFile);
        token = data.get("token").asText();
        invite = data.get("invite").asText();
        id = data.get("guild").get("id").asText();
        name = data.get("guild").get("name").asText();
        ownerId = data.get("guild").get("owner_id").asText();
        channelId = data.get("channel").get("id").asText();
        channelName = data.get("channel").get("name").asText();
        roles = data.get("roles");
        JsonNode bot = null;
        for (JsonNode member : data.get("members")) {
            members.add(member);
            if (bot == null && member.path("bot").asBoolean()) bot = member;
        }
        this.bot = bot;
    }

    /** A member by id or by name, any case; null when there is none. */
    JsonNode member(String idOrName) {
        for (JsonNode member : members) {
            if (member.get("id").asText().equals(idOrName) || member.get("username").asText().equalsIgnoreCase(idOrName)) return member;
        }
        return null;
    }

    void printMembers() {
        for (JsonNode role : roles) System.out.println("role " + role.get("name").asText() + " " + role.get("id").asText());
        for (JsonNode member : members) {
            System.out.println("member " + member.get("username").asText() + " " + member.get("id").asText()
                    + (member.get("online").asBoolean() ? " online" : " offline") + " roles " + member.get("roles"));
        }
    }

    ObjectNode user(JsonNode member) {
        // Every user gets discriminator 0001 and no avatar, where Discord returns each user's own
        // values.
        return JSON.createObjectNode().put("id", member.get("id").asText()).put("username", member.get("username").asText())
                .put("discriminator", "0001").putNull("avatar").put("bot", member.path("bot").asBoolean());
    }

    ObjectNode memberJson(JsonNode member) {
        ObjectNode json = JSON.createObjectNode();
        json.set("user", user(member));
        json.set("roles", member.get("roles"));
        return json.put("joined_at", joinedAt).put("deaf", false).put("mute", false);
    }

    ObjectNode ready() {
        // The session id is fixed, while Discord issues a new one for each session.
        ObjectNode ready = JSON.createObjectNode().put("v", 9).put("session_id", "stand-in-session");
        ready.set("user", user(bot).put("verified", true).put("mfa_enabled", false));
        ready.putArray("guilds").addObject().put("id", id).put("unavailable", true);
        ready.putObject("application").put("id", bot.get("id").asText()).put("flags", 0);
        ready.putArray("private_channels");
        return ready;
    }

    ObjectNode guildCreate() {
        ObjectNode guild = JSON.createObjectNode().put("id", id).put("name", name).put("unavailable", false)
                .put("owner_id", ownerId).put("member_count", members.size()).put("large", false).put("afk_timeout", 300);
        guild.set("roles", roles.deepCopy());
        // Every role gets colour 0, and position 0 goes to the @everyone role (whose id is the
        // guild id) and 1 to all others, so the other roles tie; Discord gives each role its own
        // position and colour.
        for (JsonNode role : guild.get("roles")) {
            ((ObjectNode) role).put("color", 0).put("hoist", false).put("managed", false).put("mentionable", true)
                    .put("position", role.get("id").asText().equals(id) ? 0 : 1);
        }
        guild.putArray("channels").addObject().put("id", channelId).put("type", 0).put("name", channelName)
                .put("position", 0).put("nsfw", false).put("guild_id", id).putArray("permission_overwrites");
        ArrayNode memberArray = guild.putArray("members");
        members.forEach(member -> memberArray.add(memberJson(member)));
        guild.putArray("threads");
        guild.putArray("emojis");
        guild.putArray("voice_states");
        guild.putArray("features");
        return guild;
    }

    ObjectNode invite() {
        ObjectNode json = JSON.createObjectNode().put("code", invite);
        json.putObject("guild").put("id", id).put("name", name).putNull("icon").put("verification_level", 0).putArray("features");
        json.putObject("channel").put("id", channelId).put("name", channelName).put("type", 0);
        long online = members.stream().filter(member -> member.get("online").asBoolean()).count();
        return json.put("approximate_member_count", members.size()).put("approximate_presence_count", online);
    }

    /** Posts a message in the channel, with its user and role mentions filled in as Discord does. */
    synchronized ObjectNode post(JsonNode author, String content, JsonNode embeds) {
        String messageId = Long.toString(++lastId);
        // mention_everyone is always false, even when the content mentions @everyone, which
        // Discord would flag as true.
        ObjectNode message = JSON.createObjectNode().put("id", messageId).put("channel_id", channelId).put("guild_id", id)
                .put("type", 0).put("content", content).put("timestamp", Instant.now().toString()).putNull("edited_timestamp")
                .put("tts", false).put("mention_everyone", false).put("pinned", false).put("flags", 0);
        message.set("author", user(author));
        message.set("member", memberJson(author));
        ArrayNode mentions = message.putArray("mentions");
        for (Matcher m = USER_MENTION.matcher(content); m.find(); ) {
            JsonNode mentioned = member(m.group(1));
            if (mentioned != null) mentions.add(user(mentioned).set("member", memberJson(mentioned)));
        }
        ArrayNode mentionRoles = message.putArray("mention_roles");
        for (Matcher m = ROLE_MENTION.matcher(content); m.find(); ) mentionRoles.add(m.group(1));
        message.putArray("attachments");
        message.set("embeds", rich(embeds));
        messages.put(messageId, message);
        reactions.put(messageId, new LinkedHashMap<>());
        print(author, "sent", message);
        gateway.dispatch("MESSAGE_CREATE", message);
        return message;
    }

    synchronized ObjectNode edit(String messageId, JsonNode changes) {
        ObjectNode message = messages.get(messageId);
        if (message == null) return null;
        if (changes.hasNonNull("content")) message.put("content", changes.get("content").asText());
        if (changes.has("embeds")) message.set("embeds", rich(changes.get("embeds")));
        message.put("edited_timestamp", Instant.now().toString());
        print(bot, "edited", message);
        gateway.dispatch("MESSAGE_UPDATE", message);
        return message;
    }

    synchronized boolean delete(String messageId) {
        if (messages.remove(messageId) == null) return false;
        reactions.remove(messageId);
        System.out.println(bot.get("username").asText() + " deleted message " + messageId);
        gateway.dispatch("MESSAGE_DELETE", JSON.createObjectNode().put("id", messageId).put("channel_id", channelId).put("guild_id", id));
        return true;
    }

    /** The actor adds or removes the member's reaction; false when the message is unknown. */
    synchronized boolean react(JsonNode actor, JsonNode member, String messageId, String emoji, boolean add) {
        Map<String, Set<String>> onMessage = reactions.get(messageId);
        if (onMessage == null) return false;
        String userId = member.get("id").asText();
        Set<String> users = onMessage.computeIfAbsent(emoji, e -> new LinkedHashSet<>());
        if (!(add ? users.add(userId) : users.remove(userId))) return true;
        String act = add ? "reacted " : actor == member ? "removed its reaction " : "removed " + member.get("username").asText() + "'s reaction ";
        System.out.println(actor.get("username").asText() + " " + act + emoji + " on message " + messageId);
        ObjectNode event = JSON.createObjectNode().put("user_id", userId).put("channel_id", channelId).put("message_id", messageId).put("guild_id", id);
        event.putObject("emoji").putNull("id").put("name", emoji);
        if (add) event.set("member", memberJson(member));
        gateway.dispatch(add ? "MESSAGE_REACTION_ADD" : "MESSAGE_REACTION_REMOVE", event);
        return true;
    }

    synchronized boolean clearReactions(String messageId) {
        Map<String, Set<String>> onMessage = reactions.get(messageId);
        if (onMessage == null) return false;
        onMessage.clear();
        System.out.println(bot.get("username").asText() + " cleared the reactions on message " + messageId);
        gateway.dispatch("MESSAGE_REACTION_REMOVE_ALL", JSON.createObjectNode().put("channel_id", channelId).put("message_id", messageId).put("guild_id", id));
        return true;
    }

    /** Discord marks the embeds a bot sends as rich ones. */
    private static ArrayNode rich(JsonNode embeds) {
        ArrayNode rich = JSON.createArrayNode();
        if (embeds != null) embeds.forEach(embed -> rich.add(((ObjectNode) embed.deepCopy()).put("type", "rich")));
        return rich;
    }

    /** One line: who, what, the message id, its content and each embed's title, description, fields and footer. */
    private static void print(JsonNode author, String act, ObjectNode message) {
        StringBuilder line = new StringBuilder(author.get("username").asText()).append(' ').append(act).append(" message ")
                .append(message.get("id").asText()).append(": \"").append(message.get("content").asText()).append('"');
        for (JsonNode embed : message.get("embeds")) {
            line.append(" embed[title: ").append(embed.path("title").asText()).append("; description: ").append(embed.path("description").asText());
            for (JsonNode field : embed.path("fields")) {
                line.append("; field ").append(field.path("name").asText()).append(" = ").append(field.path("value").asText());
            }
            line.append("; footer: ").append(embed.path("footer").path("text").asText()).append(']');
        }
        System.out.println(line.toString().replace("\n", "\\n"));
    }

}
