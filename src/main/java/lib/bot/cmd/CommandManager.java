/*
 * Keeps a registry of commands by lowercased name and alias and inspects incoming messages that
 * start with the master command, checking channel type, permissions and annotated argument counts.
 * The class is deprecated and its constructor always throws, so no instance can be created and
 * none of its instance methods can run. Lookups map a name or alias to an index into commandList,
 * the same scheme CommandCollection uses.
 */
package lib.bot.cmd;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lib.bot.cmd.annotation.Args;
import lib.bot.management.PermissionManager;
import lib.bot.utils.Colors;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.ChannelType;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

/**
 * Handles all commands and checks whether the permissions are met for certain commands.
 * @deprecated Do not use this class.
 */
@Deprecated
public final class CommandManager extends ListenerAdapter {

    /**
     * Keys are lowercased names and aliases; values are positions in commandList, so several keys
     * can point at one command.
     */
    private Map<String, Integer> availableCommands;
    private List<AbstractCommand> commandList;
    /**
     * Same tokenizing patterns as CommandHandler.
     */
    private static final Pattern QUOTE_PATTERN = Pattern.compile("((\")((?:[^\"]|\"\")*)\")|([^\\s\"]+)");
    private static final Pattern RAW_PATTERN = Pattern.compile("([^\\s]+)");

    private String masterCommand;

    private PermissionManager pm;



    public CommandManager(PermissionManager pm, String masterCommand, String botname) {
        // Every call throws, whatever the arguments.
        throw new IllegalArgumentException("Do not use this class.");

    }

    /**
     * Add a command available for this command.
     * @param cmd The command that should be registered.
     * @throws IllegalArgumentException If the name is already taken.
     */
    public void addCommand(AbstractCommand cmd) {
        // The name and all aliases are checked before anything is stored, so a rejected command
        // leaves both collections unchanged.
        boolean err = false;
        String name = cmd.getName().toLowerCase(Locale.ROOT);
        if(availableCommands.containsKey(name))
            err = true;
        for (String alias: cmd.getAliases()) {
            if(availableCommands.containsKey(alias.toLowerCase(Locale.ROOT))) { err = true; break; }
        }
        if(err) throw new IllegalArgumentException("The command name " + name + " is already taken by another commands name or alias.");
        commandList.add(cmd);
        // The command was just appended and a second registration of the same object would have
        // failed the name check, so this is the last position.
        int idx = commandList.lastIndexOf(cmd);
        availableCommands.put(name, idx);
        for (String alias: cmd.getAliases()) {
            availableCommands.put(alias.toLowerCase(Locale.ROOT), idx);
        }
    }

    public String getCommandHelp(String cmd) {
        // Lowercased here and again in getCommandOrNull; an unknown name yields a text message
        // rather than null.
        cmd = cmd.toLowerCase(Locale.ROOT);
        AbstractCommand acmd = getCommandOrNull(cmd);
        if(acmd==null) return "Command not found.";
        return acmd.getHelpMessage(masterCommand);
    }

    public String getMasterCommand() {
        return masterCommand;
    }

    public List<AbstractCommand> getCommands() {
        // Returns the live list, so callers that modify it change the registry directly.
        return commandList;
    }

    /**
     * Returns the command with the given name or alias or null.
     * @param cmd the name or alias to look for.
     * @return The command with that name or alias or null.
     */
    public AbstractCommand getCommandOrNull(String cmd) {
        cmd = cmd.toLowerCase(Locale.ROOT);
        if(availableCommands.containsKey(cmd)) {
            int idx = availableCommands.get(cmd);
            // The bounds check returns null rather than throwing if a stored index is out of
            // range.
            if(idx>=0 && idx<commandList.size())
                return commandList.get(idx);
        }
        return null;
    }

    private List<String> getArgs(String cmd, boolean useQuotes) {
        List<String> allMatches = new ArrayList<>();
        Matcher m = (useQuotes ? QUOTE_PATTERN : RAW_PATTERN).matcher(cmd);
        while (m.find()) {
            allMatches.add(m.group());
        }
        // In quote mode all quote characters are removed from every token after matching.
        if(useQuotes)
            allMatches = allMatches.stream().map(s -> s.replaceAll("\"", "")).collect(Collectors.toList());
        return allMatches;
    }

    @Override
    public void onMessageReceived(MessageReceivedEvent event) {
        if(!(event.isFromType(ChannelType.TEXT) || event.isFromType(ChannelType.PRIVATE))) return;
        String cmd = event.getMessage().getContentRaw();
        // Unlike CommandHandler, any message beginning with the prefix passes, even with no space
        // after it.
        if(!cmd.startsWith(this.masterCommand)) return;
        List<String> args = new ArrayList<>();
        String[] split = cmd.split(" ");
        // split[0] is the prefix, so fewer than two words means no command name was given.
        if(split.length<=1) {
            showHelp(event);
            return;
        }
        String cmdname = split[1];
        AbstractCommand exe = getCommandOrNull(cmdname);
        if(exe==null) {
            showHelp(event);
            return;
        }
        cmd.replaceFirst(this.masterCommand + " " + cmdname, "");

        // ALL is allowed anywhere; PUBLIC needs a guild text channel and DIRECT_MESSAGE a private
        // channel.
        boolean allowedType;
        if(exe.type() == AbstractCommand.CommandType.ALL) allowedType = true;
        else {
            allowedType = (exe.type() == AbstractCommand.CommandType.PUBLIC && event.getChannelType() == ChannelType.TEXT)
                    || (exe.type() == AbstractCommand.CommandType.DIRECT_MESSAGE && event.getChannelType() == ChannelType.PRIVATE);
        }
        if(!allowedType) return;

        if(!pm.mayExecuteCommand(event.getGuild(), event.getMember())) return;
        if(!exe.hasPermission(pm, event, args)) return;

        try {
            // Looks up a public three-parameter onCommand on the command's runtime class to read
            // its Args annotation.
            Method m = exe.getClass().getMethod("onCommand", MessageReceivedEvent.class, String.class, List.class);
            Args arg = m.getAnnotation(Args.class);
            // Rejects counts outside the inclusive range from min to max; with min 0 and max 2,
            // three arguments are refused.
            if(arg!=null && !(arg.min()<=args.size() && arg.max()>=args.size())) {
                event.getChannel().sendMessageEmbeds(exe.getCommandInfo(this.masterCommand)).queue();
                return;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int hashCode() {
        // Combines the four fields with the usual multiply-by-31 scheme, using 0 for any null
        // field.
        int result = availableCommands != null ? availableCommands.hashCode() : 0;
        result = 31 * result + (commandList != null ? commandList.hashCode() : 0);
        result = 31 * result + (masterCommand != null ? masterCommand.hashCode() : 0);
        result = 31 * result + (pm != null ? pm.hashCode() : 0);
        return result;
    }

    private void showHelp(MessageReceivedEvent event) {
        MessageEmbed embed = new EmbedBuilder().setTitle("Unknown Command").setColor(Colors.INFO)
                        .addField("Command list available at", masterCommand + " help", true)
                        .build();
        event.getChannel().sendMessageEmbeds(embed).queue();
    }

}
