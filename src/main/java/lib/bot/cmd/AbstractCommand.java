/*
 * Subclasses supply onCommand and the usage and example texts. Aliases, the permission check and
 * the command type have permissive defaults (no aliases, always allowed, ALL), and subclasses may
 * override them. getCommandInfo wraps getHelpMessage's text in an INFO-coloured embed, and
 * defaultMessage sends a one-off embed to the event's channel.
 */
package lib.bot.cmd;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

import lib.bot.management.PermissionManager;
import lib.bot.utils.Colors;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

/**
 * Base of every command: a name, a description, optional aliases and the texts that explain its
 * use, where %c stands for the command as typed.
 */
public abstract class AbstractCommand {

    private final String name;
    private final String description;

    /**
     * Where a command may run: the handler test shows a DIRECT_MESSAGE command ignored in a guild
     * channel, while a PUBLIC one runs there.
     */
    public enum CommandType {
        ALL, PUBLIC, DIRECT_MESSAGE
    }

    public AbstractCommand(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    protected List<String> getAliases() {
        return Collections.emptyList();
    }

    /**
     * Runs the command. A true return means it was misused, so the caller may show its help.
     */
    public abstract boolean onCommand(MessageReceivedEvent event, String label, String rawArgs, List<String> args);

    /**
     * The default lets everyone run the command; overriding commands decide from the
     * PermissionManager, the event and the arguments.
     */
    protected boolean hasPermission(PermissionManager pm, MessageReceivedEvent event, List<String> args) {
        return true;
    }

    public CommandType type() {
        return CommandType.ALL;
    }

    public MessageEmbed getCommandInfo(String masterCommand) {
        return new EmbedBuilder().setTitle(name).setDescription(description).setColor(Colors.INFO)
                .addField("Usage", getHelpMessage(masterCommand), false)
                .build();
    }

    /**
     * A null usage text returns the fixed notice and ignores any examples. The trim drops the
     * space when masterCommand is empty, e.g. ".t" and "rec" give ".t rec" and "" gives "rec".
     * With usage "%c [one] (two)" and example "%c \"a b\"", the result is ".t rec [one]
     * (two)\nExamples:\n.t rec \"a b\"".
     */
    public String getHelpMessage(String masterCommand) {
        String usage = usageMessage();
        String examples = examplesMessage();
        if(usage==null) return "This command has no info text.";
        String typed = (masterCommand + " " + name).trim();
        if(examples==null) return usage.replace("%c", typed);
        return (usage + "\nExamples:\n" + examples).replace("%c", typed);
    }

    /**
     * May return null; getHelpMessage then answers with the no-info notice.
     */
    protected abstract String usageMessage();

    /**
     * May return null to leave the Examples section out.
     */
    protected abstract String examplesMessage();

    protected void defaultMessage(String title, String text, MessageReceivedEvent event, Color color) {
        // queue sends without waiting, so this method returns before the message is posted.
        event.getChannel().sendMessageEmbeds(new EmbedBuilder().setTitle(title).setDescription(text).setColor(color).build()).queue();
    }

}
