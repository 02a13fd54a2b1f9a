/*
 * Shows bot admins a paged list of every custom permission key defined in the guild. Unlike the
 * role listing, paging is handed to the DAO as an offset and limit, while the size callback still
 * loads the whole list just to count it. Each key becomes its own embed field name with an empty
 * value, five per page.
 */
package lib.bot.management.permission;

import java.util.List;

import lib.bot.cmd.AbstractCommand;
import lib.bot.management.ExpiringReactionMenuHandler;
import lib.bot.management.PermissionManager;
import lib.bot.management.ReactionManager;
import lib.bot.management.prompt.SimpleListMenu;
import lib.bot.modules.advancedperms.AdvancedPermissionDAO;
import lib.bot.utils.Colors;

import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

public class ShowPermissionsCommand extends AbstractCommand {
    private final ReactionManager reactionManager;
    private final ExpiringReactionMenuHandler expiringReactionMenuHandler;
    private final AdvancedPermissionDAO advancedPermissionDAO;

    public ShowPermissionsCommand(String name, String description, ReactionManager reactionManager, ExpiringReactionMenuHandler expiringReactionMenuHandler, AdvancedPermissionDAO advancedPermissionDAO) {
        super(name, description);
        this.reactionManager = reactionManager;
        this.expiringReactionMenuHandler = expiringReactionMenuHandler;
        this.advancedPermissionDAO = advancedPermissionDAO;
    }


    @Override
    public boolean onCommand(MessageReceivedEvent event, String label, String rawArgs, List<String> args) {
        new SimpleListMenu<>(reactionManager, expiringReactionMenuHandler, event.getMember(), event.getTextChannel(), "Custom permissions on this server", 5, Colors.INFO, (p) -> getPage(event.getGuild().getIdLong(), p), this::convert, () -> getSize(event.getGuild().getIdLong()));
        return false;
    }

    private int getSize(long guild) {
        return advancedPermissionDAO.getAvailablePermissions(guild).size();
    }

    private MessageEmbed.Field convert(String perm) {
        return new MessageEmbed.Field(perm, "", false);
    }

    /**
     * Page 3 asks the DAO for offset 15 and limit 5. The 5 must match the entriesPerPage value
     * passed to the menu.
     */
    private List<String> getPage(long guild, int page) {
        return advancedPermissionDAO.getAvailablePermissions(guild, page*5,5);
    }

    @Override
    protected boolean hasPermission(PermissionManager pm, MessageReceivedEvent messageContext, List<String> args) {
        return pm.isBotAdmin(messageContext.getMember(), messageContext.getGuild());
    }

    @Override
    protected String usageMessage() {
        return "%c - " + getDescription();
    }

    @Override
    protected String examplesMessage() {
        return null;
    }
}
