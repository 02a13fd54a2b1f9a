/*
 * Demo command that replies in the channel when it runs. The AdvancedPermission key on onCommand
 * lets PermissionManager.hasAdvancedPermission refuse members whose roles lack guild.admin, unless
 * they count as bot admins.
 */
package lib.bot.example;

import java.util.List;

import lib.bot.cmd.AbstractCommand;
import lib.bot.modules.advancedperms.AdvancedPermission;

import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

public class PermCommand extends AbstractCommand {

    public PermCommand(String name, String description) {
        super(name, description);
    }

    @Override
    @AdvancedPermission(key = "guild.admin")
    public boolean onCommand(MessageReceivedEvent event, String label, String rawArgs, List<String> args) {
        event.getChannel().sendMessage("You have the guild.admin permission").queue();
        return false;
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
