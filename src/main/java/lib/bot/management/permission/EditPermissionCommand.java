/*
 * Adds roles to a permission key in the current guild, or removes them from it, depending on the
 * register flag fixed at construction, so one class serves two commands. Role ids are collected
 * from the role mentions in the message and from every numeric argument after the key. They are
 * merged into a single array for one DAO call, and a confirmation reports how many ids were
 * passed.
 */
package lib.bot.management.permission;

import java.util.ArrayList;
import java.util.List;

import lib.bot.cmd.AbstractCommand;
import lib.bot.cmd.annotation.Args;
import lib.bot.management.PermissionManager;
import lib.bot.modules.advancedperms.AdvancedPermissionDAO;
import lib.bot.utils.Colors;

import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

public class EditPermissionCommand extends AbstractCommand {

    private final AdvancedPermissionDAO advancedPermissionDAO;
    /**
     * When true, the command adds roles; when false, it removes them.
     */
    private final boolean register;

    public EditPermissionCommand(String name, String description, AdvancedPermissionDAO advancedPermissionDAO, boolean register) {
        super(name, description);
        this.advancedPermissionDAO = advancedPermissionDAO;
        this.register = register;
    }

    /**
     * The first argument is the permission key, and at least one more argument naming a role by
     * mention or id must follow.
     */
    @Args(min = 2, max = Integer.MAX_VALUE)
    @Override
    public boolean onCommand(MessageReceivedEvent event, String label, String rawArgs, List<String> args) {
        Message msg = event.getMessage();
        // Mentioned roles are listed first. A role that is both mentioned and typed as an id is
        // included twice, and both copies count toward the number reported.
        List<Long> mentioned = new ArrayList<>();
        for(Role mentionedRole : msg.getMentionedRoles()) {
            mentioned.add(mentionedRole.getIdLong());
        }
        // The key in args.get(0) is skipped, so a purely numeric key is not counted as a role id.
        for (String arg : args.subList(1, args.size())) {
            // Arguments that are not numbers are skipped, including raw mention text such as
            // <@&123>, since those roles already come from getMentionedRoles.
            try {
                long roleId = Long.parseLong(arg);
                mentioned.add(roleId);
            } catch (NumberFormatException e) {
                //no number
            }
        }
        // The ids are copied into a primitive long array because that is what the DAO methods
        // take.
        long[] roleIds = new long[mentioned.size()];
        for(int i=0;i<mentioned.size();i++){
            roleIds[i] = mentioned.get(i);
        }
        if (register) {
            advancedPermissionDAO.addRoleToPermission(event.getGuild().getIdLong(), args.get(0),roleIds);
            // The reported count is the number of ids passed in, not the number of roles the DAO
            // actually changed.
            defaultMessage("Success", "Added " + roleIds.length + " roles to permission " + args.get(0), event, Colors.SUCCESS);
        } else {
            advancedPermissionDAO.removeRoleFromPermission(event.getGuild().getIdLong(), args.get(0),roleIds);
            defaultMessage("Success", "Removed " + roleIds.length + " roles from permission " + args.get(0), event, Colors.SUCCESS);
        }
        return false;

    }

    @Override
    protected boolean hasPermission(PermissionManager pm, MessageReceivedEvent messageContext, List<String> args) {
        return pm.isBotAdmin(messageContext.getMember(), messageContext.getGuild());
    }

    @Override
    protected String usageMessage() {
        return "%c [key] (roles by id or mention...) - " + getDescription();
    }

    @Override
    protected String examplesMessage() {
        return null;
    }
}
