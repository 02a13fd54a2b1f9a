/*
 * Implements the help command by opening a paged reaction menu of all root commands. The menu asks
 * getPage for the commands on a given page, getField to turn each one into an embed field showing
 * the master command, the name and the description, and a count supplier for the total. Each page
 * holds five entries.
 */
package lib.bot.cmd;

import java.util.List;

import lib.bot.cmd.annotation.Args;
import lib.bot.management.ExpiringReactionMenuHandler;
import lib.bot.management.ReactionManager;
import lib.bot.management.prompt.SimpleListMenu;
import lib.bot.utils.Colors;

import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

public final class HelpCommand extends AbstractCommand {

    private final CommandHandler commandHandler;
    private final ReactionManager reactionManager;
    private final ExpiringReactionMenuHandler expiringReactionMenuHandler;
    private final String botname;


    public HelpCommand(String name, String botname, CommandHandler commandHandler, ReactionManager reactionManager, ExpiringReactionMenuHandler expiringReactionMenuHandler) {
        super(name, "Get the list of all commands.");
        this.commandHandler = commandHandler;
        this.botname = botname;
        this.reactionManager = reactionManager;
        this.expiringReactionMenuHandler = expiringReactionMenuHandler;
    }

    @Override
    @Args(min = 0, max = 0)
    public boolean onCommand(MessageReceivedEvent messageContext, String command, String rawArgs, List<String> args) {
        // The command count is supplied lazily, so the menu sees commands registered after this
        // help command was created.
        new SimpleListMenu<>(reactionManager, expiringReactionMenuHandler,  messageContext.getMember(), messageContext.getTextChannel(), "Command Help", 5, Colors.INFO, this::getPage, this::getField, () -> commandHandler.getCommands().size());
        return false;
    }

    private MessageEmbed.Field getField(AbstractCommand abstractCommand) {
        return new MessageEmbed.Field(commandHandler.getMasterCommand()+" "+abstractCommand.getName(), abstractCommand.getDescription(), false, true);
    }

    private List<AbstractCommand> getPage(int page) {
        // With 12 commands, page 1 covers indexes 5 to 10 and page 2 covers 10 to 12 after
        // clamping to the size.
        int fromIdx = page*5;
        int toIdx = (page+1)*5;
        if(toIdx>=commandHandler.getCommands().size())
            toIdx = commandHandler.getCommands().size();
        // subList is taken from the fresh copy returned by getCommands, so the registry itself is
        // not exposed.
        return commandHandler.getCommands().subList(fromIdx, toIdx);
    }

    @Override
    public String usageMessage() {
        // %c stands for the command as typed.
        return "%c (page) \nPrints available commands.";
    }

    @Override
    public String examplesMessage() {
        return null;
    }

}
