/*
 * Lists, as a paged reaction menu, the roles that hold a given permission key in the current
 * guild, and only bot admins may run it. onCommand builds a OneFieldPageMenu whose page and size
 * callbacks both query the DAO again for the guild and key on every render, and convert turns each
 * role id into a role mention line. The page size 15 is passed to the menu and is also hard-coded
 * in getPage, so the two values must stay equal.
 */
package lib.bot.management.permission;

import java.util.List;

import lib.bot.cmd.AbstractCommand;
import lib.bot.cmd.annotation.Args;
import lib.bot.management.ExpiringReactionMenuHandler;
import lib.bot.management.PermissionManager;
import lib.bot.management.ReactionManager;
import lib.bot.management.prompt.OneFieldPageMenu;
import lib.bot.modules.advancedperms.AdvancedPermissionDAO;
import lib.bot.utils.Colors;
import lib.bot.utils.MentionUtil;

import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

public class DetailPermissionCommand extends AbstractCommand {

    private final ReactionManager reactionManager;
    private final ExpiringReactionMenuHandler expiringReactionMenuHandler;
    private final AdvancedPermissionDAO advancedPermissionDAO;

    public DetailPermissionCommand(String name, String description, ReactionManager reactionManager, ExpiringReactionMenuHandler expiringReactionMenuHandler, AdvancedPermissionDAO advancedPermissionDAO) {
        super(name, description);
        this.reactionManager = reactionManager;
        this.expiringReactionMenuHandler = expiringReactionMenuHandler;
        this.advancedPermissionDAO = advancedPermissionDAO;
    }

    /**
     * Exactly one argument is required: the permission key. The method returns false once the menu
     * has been created.
     */
    @Args(min = 1, max = 1)
    @Override
    public boolean onCommand(MessageReceivedEvent event, String label, String rawArgs, List<String> args) {
        String key = args.get(0);
        // The menu sends its message and adds its arrow reactions while it is being constructed,
        // and it registers itself with the managers, so no reference to it needs to be kept here.
        new OneFieldPageMenu<>(reactionManager, expiringReactionMenuHandler, event.getMember(), event.getTextChannel(), "Roles with permissions " + key, 15, Colors.INFO, (p) -> getPage(event.getGuild().getIdLong(), key, p), this::convert, () -> getSize(event.getGuild().getIdLong(), key));
        return false;
    }

    private int getSize(long guild, String key) {
        return advancedPermissionDAO.getRolesWithPermission(guild, key).size();
    }

    /**
     * The field name is left empty because OneFieldPageMenu reads only the value, one mention per
     * line.
     */
    private MessageEmbed.Field convert(Long perm) {
        return new MessageEmbed.Field("", MentionUtil.toRoleMention(perm), false);
    }

    /**
     * Loads the full role list and slices out one zero-based page. For 40 roles, page 2 gives from
     * 30 and to min(45, 40) = 40, so the last page holds 10 entries.
     */
    private List<Long> getPage(long guild, String key, int page) {
        List<Long> all = advancedPermissionDAO.getRolesWithPermission(guild, key);
        int from = page * 15;
        int to = Math.min(page * 15 + 15, all.size());
        return all.subList(from, to);
    }

    @Override
    protected boolean hasPermission(PermissionManager pm, MessageReceivedEvent messageContext, List<String> args) {
        return pm.isBotAdmin(messageContext.getMember(), messageContext.getGuild());
    }

    @Override
    protected String usageMessage() {
        return "%c [key] - " + getDescription();
    }

    @Override
    protected String examplesMessage() {
        return null;
    }
}
