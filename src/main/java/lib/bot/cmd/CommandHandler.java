/*
 * Listens for Discord messages and dispatches the ones that start with the master command to
 * commands registered in a root CommandCollection. A message flows through prefix matching, a
 * case-insensitive name lookup, argument tokenizing, a channel-type check, three permission checks
 * and an argument-count check before onCommand runs. The tokenizing mode in usedPattern is shared
 * state: setArgumentCompiler changes how every later message is split. The constructor always
 * registers a help command and, when custom permissions are active, a "perms" collection with
 * list, add, remove and show subcommands.
 */
package lib.bot.cmd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lib.bot.cmd.annotation.ArgsAnnotationProcessor;
import lib.bot.management.ExpiringReactionMenuHandler;
import lib.bot.management.PermissionManager;
import lib.bot.management.ReactionManager;
import lib.bot.management.permission.DetailPermissionCommand;
import lib.bot.management.permission.EditPermissionCommand;
import lib.bot.management.permission.ShowPermissionsCommand;
import lib.bot.utils.Colors;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.ChannelType;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

public class CommandHandler extends ListenerAdapter {

    /**
     * Each match is one run of non-whitespace characters, so quotes stay part of the word.
     */
    public static final Pattern RAW_PATTERN = Pattern.compile("([^\\s]+)");
    /**
     * A match is either a double-quoted span, which may contain spaces and doubled quotes, or a
     * run of characters that are neither whitespace nor quotes. For the input say "hello world" x
     * the matches are say, "hello world" and x.
     */
    public static final Pattern QUOTE_PATTERN = Pattern.compile("((\")((?:[^\"]|\"\")*)\")|([^\\s\"]+)");

    private final CommandCollection rootCommands;

    private final String masterCommand;

    private final PermissionManager pm;

    /**
     * Quoted tokenizing is the default until setArgumentCompiler is called.
     */
    private CompilerType usedPattern = CompilerType.QUOTES;

    public enum CompilerType {
        QUOTES, SPACE
    }

    public CommandHandler(PermissionManager pm, String masterCommand, String botname, ReactionManager reactionManager, ExpiringReactionMenuHandler expiringReactionMenuHandler) {
        // The root collection is named after the master command and only serves as the name and
        // alias registry.
        this.rootCommands = new CommandCollection(masterCommand, "");
        this.pm = pm;
        this.masterCommand = masterCommand;

        // Help is registered first, so the name "help" is taken and a later root command named or
        // aliased help makes addCommand throw.
        this.addCommandToRoot(new HelpCommand("help", botname, this, reactionManager, expiringReactionMenuHandler));

        if(pm.customPermissionsActive()) {
            CommandCollection perms = new CommandCollection("perms", "Advanced permissions commands");
            perms.addCommand(new ShowPermissionsCommand("list", "List all current custom permissions of this guild", reactionManager, expiringReactionMenuHandler, pm.getAdvancedPermissionDAO()));
            perms.addCommand(new EditPermissionCommand("add", "Add roles to a permission", pm.getAdvancedPermissionDAO(), true));
            perms.addCommand(new EditPermissionCommand("remove", "Remove roles from a permission", pm.getAdvancedPermissionDAO(), false));
            perms.addCommand(new DetailPermissionCommand("show", "Show all roles with a permission", reactionManager, expiringReactionMenuHandler, pm.getAdvancedPermissionDAO()));
            addCommandToRoot(perms);
        }

    }

    public void setArgumentCompiler(CompilerType type) {
        // A null type throws NullPointerException and leaves the current mode in place.
        Objects.requireNonNull(type);
        this.usedPattern = type;
    }

    public void addCommandToRoot(AbstractCommand cmd) {
        this.rootCommands.addCommand(cmd);
    }

    public List<AbstractCommand> getCommands() {
        // Returns a new list, so changes made by the caller do not reach the registry.
        return rootCommands.getCommands();
    }

    public String getMasterCommand() {
        return masterCommand;
    }

    private List<String> getCompiledArgs(String cmd) {
        List<String> allMatches = new ArrayList<>();
        Pattern p = usedPattern==CompilerType.SPACE ? RAW_PATTERN : QUOTE_PATTERN;
        Matcher m = p.matcher(cmd);
        while (m.find()) {
            allMatches.add(m.group());
        }
        if(usedPattern==CompilerType.SPACE)
            return allMatches;
        // Every quote character is removed after matching, so "hello world" becomes hello world
        // and "a""b" becomes ab.
        return allMatches.stream().map(s -> s.replaceAll("\"", "")).collect(Collectors.toList());
    }

    @Override
    public void onMessageReceived(MessageReceivedEvent event) {
        // Only guild text channels and direct messages are handled; other channel types are
        // ignored.
        if(!(event.isFromType(ChannelType.TEXT) || event.isFromType(ChannelType.PRIVATE))) return;
        //ignore all messages not addressed to the master command
        String cmd = event.getMessage().getContentRaw();
        // The prefix must be followed by a space or be the whole message, so with master !bot the
        // message !botx is ignored.
        if(!cmd.startsWith(masterCommand + " ") && !cmd.equals(masterCommand)) return;
        System.out.println("Started with master: " + cmd);
        // The prefix is quoted, so regex metacharacters in it are removed as they stand.
        cmd = cmd.replaceFirst(Pattern.quote(this.masterCommand), "").trim();
        System.out.println("raw without master: " + cmd);
        String[] split = cmd.split(" ");
        if(split.length<=0) {
            showHelp(event);
            return;
        }
        String cmdname = split[0];


        System.out.println("cmdname: " + cmdname);
        // Names and aliases are stored lowercased, so the lookup ignores case.
        AbstractCommand exe = this.rootCommands.getCommandOrNull(cmdname.toLowerCase(Locale.ROOT));

        if(exe==null) {
            System.out.println("Not a command: " + cmdname);
            showHelp(event);
            return;
        }

        // cmd begins with cmdname, so this strips the leading command word and keeps the rest,
        // quotes included.
        String rawArgs = cmd.replaceFirst(Pattern.quote(cmdname), "").trim();
        System.out.println("raw args: " + rawArgs);
        List<String> args = getCompiledArgs(rawArgs);

        boolean cmdNotForAllTypes = exe.type() != AbstractCommand.CommandType.ALL;
        boolean cmdPublicButCallFromDM = exe.type() == AbstractCommand.CommandType.PUBLIC && event.getChannelType() != ChannelType.TEXT;
        boolean cmdPrivateButCallFromElsewhere = exe.type() == AbstractCommand.CommandType.DIRECT_MESSAGE && event.getChannelType() != ChannelType.PRIVATE;

        // ALL commands run anywhere, PUBLIC only in guild text channels, DIRECT_MESSAGE only in
        // private channels; a mismatch is dropped without a reply.
        if(cmdNotForAllTypes && (cmdPrivateButCallFromElsewhere || cmdPublicButCallFromDM)) return;

        System.out.println("pre perms");

        // General gate on whether this member may use the bot at all, checked before any
        // command-specific rule.
        if(!pm.mayExecuteCommand(event.getGuild(), event.getMember())) return;

        System.out.println("pre perms1");

        // For a CommandCollection this also checks the selected subcommand, passing it the
        // arguments after its name.
        if(!exe.hasPermission(pm, event, args)) return;

        System.out.println("pre perms2");

        if(!pm.hasAdvancedPermission(exe, event.getGuild(), event.getMember())) return;

        System.out.println("post perms");

        // Compares the argument count with the command's annotated limits and replies with the
        // command info instead of running it.
        if(!ArgsAnnotationProcessor.checkValidArgs(exe, args)) {
            event.getChannel().sendMessageEmbeds(exe.getCommandInfo(this.masterCommand)).queue();
            return;
        }

        // A true result is the command's signal that it was used wrongly; split[0] passes the name
        // with the user's casing.
        if(exe.onCommand(event, split[0], rawArgs, args))
            if(exe.usageMessage()!=null) {
                MessageEmbed embed = new EmbedBuilder().setTitle("Command Error").setColor(Colors.INFO)
                        .addField(new MessageEmbed.Field("Help Message", exe.getHelpMessage(this.masterCommand), false, true))
                        .build();
                event.getChannel().sendMessageEmbeds(embed).queue();
            }
    }
    
    private void showHelp(MessageReceivedEvent event) {
        MessageEmbed embed = new EmbedBuilder().setTitle("Unknown Command").setColor(Colors.INFO)
                        .addField("Command list available at", masterCommand + " help", true)
                        .build();
        // Points the user to the help command instead of listing commands inline.
        event.getChannel().sendMessageEmbeds(embed).queue();
    }

}
