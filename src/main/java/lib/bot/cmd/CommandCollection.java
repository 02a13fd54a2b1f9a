package lib.bot.cmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lib.bot.cmd.annotation.ArgsAnnotationProcessor;
import lib.bot.management.PermissionManager;
import lib.bot.utils.Colors;
import lib.bot.utils.StringUtils;

import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

/**
 * A command that dispatches to named subcommands, taking the first argument as the subcommand name
 * and passing the rest on.
 */
public class CommandCollection extends AbstractCommand {

    /**
     * Maps each lowercased name and alias to an index in commandList, so a name and its aliases
     * share one entry.
     */
    private final Map<String, Integer> availableCommands;
    private final List<AbstractCommand> commandList;

    public CommandCollection(String name, String description) {
        super(name, description);
        availableCommands = new HashMap<>();
        commandList = new ArrayList<>();
    }

    /**
     * Returns true only when no subcommand matched, after sending the subcommand list. Argument or
     * dispatch outcomes return false, so the caller shows no extra help embed.
     */
    @Override
    public boolean onCommand(MessageReceivedEvent messageContext, String command, String rawArgs, List<String> args) {
        AbstractCommand cmd = getCommandOrNull(args);
        if(cmd==null) {
            invalidCommand(messageContext);
            return true;
        }
        String cmdname = args.get(0);
        // Copied so the child gets a list it may change without affecting the caller's list.
        List<String> argsNew = new ArrayList<>(args.subList(1, args.size()));
        if(!ArgsAnnotationProcessor.checkValidArgs(cmd, argsNew)) {
            messageContext.getChannel().sendMessageEmbeds(cmd.getCommandInfo("")).queue();
            return false;
        }
        // cmdname is quoted, and it matches the user's original casing, since only the lookup is
        // lowercased.
        cmd.onCommand(messageContext, cmdname, rawArgs.replaceFirst(Pattern.quote(cmdname), "").trim(), argsNew);
        System.out.println(cmdname);
        System.out.println(argsNew);
        return false;
    }

    /**
     * Case-insensitive lookup on the first argument. An empty list yields null.
     */
    private AbstractCommand getCommandOrNull(List<String> args) {
        if(args.size()==0) return null;
        String cmdname = args.get(0);
        cmdname = cmdname.toLowerCase(Locale.ROOT);
        return getCommandOrNull(cmdname);
    }

    @Override
    protected boolean hasPermission(PermissionManager pm, MessageReceivedEvent messageContext, List<String> args) {
        AbstractCommand cmd = getCommandOrNull(args);
        // An unknown subcommand passes the check so that onCommand can reply with the subcommand
        // list.
        if(cmd==null) return true;
        // Both the advanced permission for the subcommand and the subcommand's own check must
        // hold, evaluated on the arguments after its name.
        return pm.hasAdvancedPermission(cmd, messageContext.getGuild(), messageContext.getMember()) && cmd.hasPermission(pm, messageContext, new ArrayList<>(args.subList(1, args.size())));
    }

    /**
     * Notifies the user that the command was invalid.
     * @param me the triggering event
     */
    private void invalidCommand(MessageReceivedEvent me) {
        defaultMessage("Available Subcommands for " + getName(), StringUtils.formatList(commandList.stream().map(AbstractCommand::getName).collect(Collectors.toList())), me, Colors.INFO);
    }

    /**
     * Add a command available for this command.
     * @param cmd The command that should be registered.
     * @throws IllegalArgumentException If the name is already taken.
     */
    public void addCommand(AbstractCommand cmd) {
        boolean err = false;
        String name = cmd.getName().toLowerCase(Locale.ROOT);
        if(availableCommands.containsKey(name))
            err = true;
        for (String alias: cmd.getAliases()) {
            if(availableCommands.containsKey(alias.toLowerCase(Locale.ROOT))) { err = true; break; }
        }
        if(err) throw new IllegalArgumentException("The command name " + name + " is already taken by another commands name or alias.");
        commandList.add(cmd);
        // lastIndexOf returns the just-appended position, e.g. 3 for the fourth command added.
        int idx = commandList.lastIndexOf(cmd);
        availableCommands.put(name, idx);
        for (String alias: cmd.getAliases()) {
            availableCommands.put(alias.toLowerCase(Locale.ROOT), idx);
        }
    }

    /**
     * Returns the command with the given name or alias or null.
     * @param cmdname the name or alias to look for.
     * @return The command with that name or alias or null.
     */
    public AbstractCommand getCommandOrNull(String cmdname) {
        // This overload does not lowercase, so callers must pass a lowercased name or an exact
        // alias.
        if (cmdname == null)
            return null;
        Integer idx = availableCommands.get(cmdname);
        if(idx==null) return null;
        if(idx>=0 && idx<commandList.size())
            return commandList.get(idx);
        return null;
    }

    public List<AbstractCommand> getCommands() {
        return new ArrayList<>(commandList);
    }

    @Override
    public String getHelpMessage(String masterCommand) {
        // usageMessage always returns null here, so this returns the no-info text and the
        // subcommand listing below is never built.
        if(usageMessage()==null) return "This command has no info text.";
        String help = "```arm\nSubcommands:\n";
        help += StringUtils.formatList(commandList.stream().map(AbstractCommand::getName).collect(Collectors.toList()));
        return help + "```";
    }

    /**
     * Must not be used, when using the command collection.
     * @return null
     */
    @Override
    protected String usageMessage() {
        return null;
    }

    @Override
    protected String examplesMessage() {
        return null;
    }

}
