/*
 * Demo command that reads its first argument as an ID or mention and replies with the parsed ID
 * and the matching user's mention. It also logs the raw and split arguments. Its aliases come from
 * the constructor and getAliases returns them unchanged.
 */
package lib.bot.example;

import java.util.List;

import lib.bot.cmd.AbstractCommand;
import lib.bot.cmd.annotation.Args;
import lib.bot.utils.Colors;
import lib.bot.utils.MentionUtil;

import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

public class Subcommand extends AbstractCommand {

    private final List<String> aliases;

    public Subcommand(String name, String description, List<String> aliases) {
        super(name, description);
        this.aliases = aliases;
    }

    /**
     * Args allows one to five arguments, so args.get(0) below exists whenever the caller has
     * enforced the bounds through ArgsAnnotationProcessor.checkValidArgs.
     */
    @Override
    @Args(min = 1, max = 5)
    public boolean onCommand(MessageReceivedEvent event,
                             String label, String rawArgs, List<String> args) {
        Long id = MentionUtil.getIDFromMentionOrString(args.get(0));
        // user is null when the argument matches no user, which the line below handles with the
        // text "no user".
        User user = MentionUtil.getUserFromIDOrMention(event.getGuild().getJDA(), event.getMessage(), args.get(0));
        String mention = user == null ? "no user" : user.getAsMention();

        defaultMessage(".", "ID: " + id, event, Colors.SUCCESS);
        defaultMessage(".", "user mention: " + mention, event, Colors.SUCCESS);

        // The raw string is quoted so that leading or trailing spaces show in the log next to the
        // split list.
        System.out.println("Command raw args: '" + rawArgs + "'");
        System.out.println("args compiled   : " + args);

        return false;
    }

    @Override
    protected List<String> getAliases() {
        return aliases;
    }

    @Override
    protected String usageMessage() {
        return null;
    }

    @Override
    protected String examplesMessage() {
        return null;
    }

}
