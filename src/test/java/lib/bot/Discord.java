/*
 * Tests build one instance, create members and roles, and drive the bot with say, react and
 * unreact. These pass JDA events to the registered listeners in list order: the command handler,
 * then the reaction manager. The channel and sent messages are Mockito mocks whose default answers
 * record sends, reactions, edits, clears and deletes. Users and roles made through member and role
 * are remembered, so mentions and user lookups resolve. config and dao live in memory, so tests
 * can block servers or seed permissions directly.
 */
package lib.bot;

import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lib.bot.cmd.CommandCollection;
import lib.bot.cmd.CommandHandler;
import lib.bot.example.PermCommand;
import lib.bot.example.Subcommand;
import lib.bot.management.ExpiringReactionMenuHandler;
import lib.bot.management.PermissionManager;
import lib.bot.management.ReactionManager;
import lib.bot.modules.advancedperms.VolatileAdvancedPermissionDAO;
import lib.bot.persistence.InternalBotConfig;
import lib.bot.persistence.VolatileBotConfig;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.ChannelType;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.MessageReaction;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.SelfUser;
import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.events.GenericEvent;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.events.message.react.MessageReactionAddEvent;
import net.dv8tion.jda.api.events.message.react.MessageReactionRemoveEvent;
import net.dv8tion.jda.api.exceptions.ErrorResponseException;
import net.dv8tion.jda.api.hooks.EventListener;
import net.dv8tion.jda.api.requests.RestAction;
import net.dv8tion.jda.api.requests.restaction.MessageAction;

/**
 * Mocked Discord entities around the example bot's wiring: one guild with one text channel. Every
 * act of the bot is written to log, one line each, e.g. "send#100 title|description|name=value|footer".
 */
public class Discord {

    /**
     * Fixed ids: guild 1, channel 2, and 3 for the bot's own user returned by getSelfUser.
     */
    public static final long GUILD = 1, CHANNEL = 2, BOT = 3;

    public final List<String> log = new ArrayList<>();
    public final JDA jda = mock(JDA.class);
    public final Guild guild = mock(Guild.class);
    /**
     * channelAction is the default answer, so every call on the channel is routed by method name.
     */
    public final TextChannel channel = mock(TextChannel.class, this::channelAction);
    /**
     * fire calls these in list order; tests append another ReactionManager or replace index 0 to
     * swap the handler.
     */
    public final List<EventListener> listeners = new ArrayList<>();
    /**
     * Filled by member and role; mention lists and retrieveUserById look ids up here.
     */
    private final Map<Long, User> users = new HashMap<>();
    private final Map<Long, Role> roles = new HashMap<>();
    /**
     * Each sent message takes the next id, so a test's first send is #100 and the next #101.
     */
    private long nextMessageId = 100;

    public final VolatileBotConfig config = new VolatileBotConfig();
    public final VolatileAdvancedPermissionDAO dao = new VolatileAdvancedPermissionDAO();
    public final ReactionManager reactionManager = new ReactionManager();
    public final ExpiringReactionMenuHandler expiring = new ExpiringReactionMenuHandler(reactionManager);
    public final CommandHandler handler;

    /**
     * Joins the parts as ExampleBot does.
     */
    public Discord() {
        SelfUser self = mock(SelfUser.class);
        when(self.getIdLong()).thenReturn(BOT);
        when(jda.getSelfUser()).thenReturn(self);
        // Each lookup gets a fresh RestAction. complete returns a user created by member or throws
        // a mocked ErrorResponseException, which MentionUtil turns into null.
        when(jda.retrieveUserById(org.mockito.ArgumentMatchers.anyLong())).thenAnswer(inv -> {
            RestAction<User> action = mock(RestAction.class);
            User user = users.get(inv.<Long>getArgument(0));
            if (user == null) when(action.complete()).thenThrow(mock(ErrorResponseException.class));
            else when(action.complete()).thenReturn(user);
            return action;
        });
        when(guild.getIdLong()).thenReturn(GUILD);
        when(guild.getJDA()).thenReturn(jda);

        PermissionManager pm = new PermissionManager(new InternalBotConfig(config), dao);
        handler = new CommandHandler(pm, ".t", "Test", reactionManager, expiring);
        // The root collection holds sub, sub2 and sub3 with aliases s, s2 and s3; sub4 (alias s4)
        // sits directly under the handler's root.
        CommandCollection subCommands = new CommandCollection("root", "a root command with sub commands");
        subCommands.addCommand(new Subcommand("sub", "heh", Arrays.asList("s")));
        subCommands.addCommand(new Subcommand("sub2", "heh", Arrays.asList("s2")));
        subCommands.addCommand(new Subcommand("sub3", "heh", Arrays.asList("s3")));
        handler.addCommandToRoot(subCommands);
        handler.addCommandToRoot(new Subcommand("sub4", "hoh", Arrays.asList("s4")));
        handler.addCommandToRoot(new PermCommand("perm", "Answers members with the guild.admin permission"));
        listeners.add(handler);
        listeners.add(reactionManager);
    }

    /**
     * Each call makes a new mock and replaces any role stored under that id.
     */
    public Role role(long id) {
        Role role = mock(Role.class);
        when(role.getIdLong()).thenReturn(id);
        roles.put(id, role);
        return role;
    }

    /**
     * admin only answers hasPermission(ADMINISTRATOR); calls with other permissions return
     * Mockito's default false. The user is registered so lookups by id find it.
     */
    public Member member(long id, boolean admin, Role... memberRoles) {
        User user = mock(User.class);
        when(user.getIdLong()).thenReturn(id);
        when(user.getAsMention()).thenReturn("<@" + id + ">");
        users.put(id, user);
        Member member = mock(Member.class);
        when(member.getIdLong()).thenReturn(id);
        when(member.getUser()).thenReturn(user);
        when(member.getRoles()).thenReturn(List.of(memberRoles));
        when(member.hasPermission(Permission.ADMINISTRATOR)).thenReturn(admin);
        return member;
    }

    /**
     * The member posts text in the channel, with its user and role mentions resolved.
     */
    public void say(Member author, String text) {
        Message message = mock(Message.class);
        when(message.getContentRaw()).thenReturn(text);
        when(message.getChannel()).thenReturn(channel);
        when(message.getMember()).thenReturn(author);
        // Only ids created through member or role resolve; unknown ids are left out, which the "no
        // user" replies in the handler test rely on.
        when(message.getMentionedUsers()).thenReturn(mentioned("<@!?(\\d+)>", text, users));
        when(message.getMentionedRoles()).thenReturn(mentioned("<@&(\\d+)>", text, roles));
        fire(new MessageReceivedEvent(jda, 0, message));
    }

    public void react(Member who, long messageId, String emoji) {
        fire(new MessageReactionAddEvent(jda, 0, who.getUser(), who, reaction(messageId, emoji), who.getIdLong()));
    }

    public void unreact(Member who, long messageId, String emoji) {
        fire(new MessageReactionRemoveEvent(jda, 0, who.getUser(), who, reaction(messageId, emoji), who.getIdLong()));
    }

    private void fire(GenericEvent event) {
        // Listeners run synchronously on the test thread, so everything the bot logs is in log
        // when say, react or unreact returns.
        listeners.forEach(listener -> listener.onEvent(event));
    }

    private MessageReaction reaction(long messageId, String emoji) {
        MessageReaction reaction = mock(MessageReaction.class);
        when(reaction.getMessageIdLong()).thenReturn(messageId);
        when(reaction.getChannel()).thenReturn(channel);
        // Every emoji, including a name:id text, is wrapped as a unicode emote, so listeners see
        // the text exactly as given.
        when(reaction.getReactionEmote()).thenReturn(MessageReaction.ReactionEmote.fromUnicode(emoji, jda));
        // Removing a user's reaction is logged as "unreact#message emoji userId", e.g.
        // "unreact#100 ➡️ 11" after a page turn.
        when(reaction.removeReaction(org.mockito.ArgumentMatchers.any(User.class))).thenAnswer(inv -> {
            log.add("unreact#" + messageId + " " + emoji + " " + inv.<User>getArgument(0).getIdLong());
            return mock(RestAction.class);
        });
        return reaction;
    }

    /**
     * Adds the known entity for each id in the pattern's first group, in text order; a repeated
     * mention is added again.
     */
    private static <T> List<T> mentioned(String pattern, String text, Map<Long, T> known) {
        Matcher m = Pattern.compile(pattern).matcher(text);
        List<T> found = new ArrayList<>();
        while (m.find()) {
            T t = known.get(Long.parseLong(m.group(1)));
            if (t != null) found.add(t);
        }
        return found;
    }

    private Object channelAction(org.mockito.invocation.InvocationOnMock inv) throws Throwable {
        switch (inv.getMethod().getName()) {
            // The send is logged when sendMessageEmbeds or sendMessage is called, not when the
            // action runs, so a queued action that never executes still appears in log.
            case "sendMessageEmbeds": return sent(render(inv.getArgument(0)));
            case "sendMessage": return sent(inv.getArgument(0).toString());
            // Reports a guild text channel, so messages count as posted in the guild.
            case "getType": return ChannelType.TEXT;
            case "getGuild": return guild;
            case "getJDA": return jda;
            case "getIdLong": return CHANNEL;
            // Other methods get Mockito's usual defaults: null, zero, false or an empty
            // collection.
            default: return RETURNS_DEFAULTS.answer(inv);
        }
    }

    /**
     * Logs the message and answers with a send action that completes with it.
     */
    private MessageAction sent(String content) {
        // Post-increment: the first send uses 100 and leaves 101 for the next.
        long id = nextMessageId++;
        log.add("send#" + id + " " + content);
        Message message = mock(Message.class, inv -> {
            String name = inv.getMethod().getName();
            switch (name) {
                case "getIdLong": return id;
                case "addReaction": log.add("react#" + id + " " + inv.getArgument(0)); break;
                case "editMessageEmbeds": log.add("edit#" + id + " " + render(inv.getArgument(0))); break;
                // Logged as name#id, e.g. "delete#100".
                case "clearReactions": case "delete": log.add(name + "#" + id); break;
                default: return RETURNS_DEFAULTS.answer(inv);
            }
            // Logged calls return a fresh mock of their return type, so a chained queue() does
            // nothing instead of failing on null.
            return mock(inv.getMethod().getReturnType());
        });
        // Only complete is stubbed; queue and other calls use Mockito defaults, since the send was
        // already logged above.
        MessageAction action = mock(MessageAction.class);
        when(action.complete()).thenReturn(message);
        return action;
    }

    /**
     * Title, description, comma-joined name=value fields and footer text are joined with "|". A
     * missing title or description prints as null, e.g. "Command Error|null|Help Message=...".
     */
    public static String render(MessageEmbed embed) {
        String fields = embed.getFields().stream().map(f -> f.getName() + "=" + f.getValue()).collect(Collectors.joining(","));
        String footer = embed.getFooter() == null ? "" : embed.getFooter().getText();
        // EmbedBuilder fills empty field names and values with an invisible mark, left out here.
        return (embed.getTitle() + "|" + embed.getDescription() + "|" + fields + "|" + footer).replace("\u200E", "");
    }

}
