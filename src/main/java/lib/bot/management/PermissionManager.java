package lib.bot.management;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;

import lib.bot.cmd.AbstractCommand;
import lib.bot.modules.advancedperms.AdvancedPermission;
import lib.bot.modules.advancedperms.AdvancedPermissionDAO;
import lib.bot.persistence.InternalBotConfig;

import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

/**
 * The PermissionManager checks which person is allowed to use which commands
 */

public class PermissionManager {

    private final InternalBotConfig internalBotConfig;

    private AdvancedPermissionDAO advancedPermissionDAO;

    public PermissionManager(InternalBotConfig internalBotConfig) {
        Objects.requireNonNull(internalBotConfig);
        this.internalBotConfig = internalBotConfig;
    }

    public PermissionManager(InternalBotConfig internalBotConfig, AdvancedPermissionDAO advancedPermissionDAO) {
        Objects.requireNonNull(internalBotConfig);
        this.internalBotConfig = internalBotConfig;
        this.advancedPermissionDAO = advancedPermissionDAO;
    }

    public boolean customPermissionsActive() {
        return advancedPermissionDAO != null;
    }

    public AdvancedPermissionDAO getAdvancedPermissionDAO() {
        return advancedPermissionDAO;
    }

    /**
     * Returns true if the member is allowed to execute the command
     *
     * @param guild  The guild the permission is checked for
     * @param member The member for which the permission should be checked
     * @return True if the user is allowed to execute the command
     */
    public boolean mayExecuteCommand(Guild guild, Member member) {
        // A null member is always refused, before any other check.
        if (member == null) {
            return false;
        }
        // The configured bot admin bypasses every block, in the same way as in isBotAdmin.
        if (internalBotConfig.isBotAdmin(member.getIdLong())) {
            return true;
        }
        // A global block refuses everyone except the bot admin above.
        if (internalBotConfig.isGloballyBlocked()) {
            return false;
        }
        // On a blocked server only members with the Administrator permission may still run
        // commands.
        if (internalBotConfig.isServerBlocked(guild.getIdLong())) {
            return member.hasPermission(Permission.ADMINISTRATOR);
        }

        return true;
    }

    /**
     * Returns true if the member is allowed to execute a command that has the AdvancedPermission annotation
     *
     * @param cmd    The command that is being executed
     * @param guild  The guild the permission is checked for
     * @param member The member for which the permission should be checked
     * @return True if the user is allowed to execute the command
     */
    public boolean hasAdvancedPermission(AbstractCommand cmd, Guild guild, Member member) {
        // Without a DAO, advanced permissions are off and every command is allowed.
        if (advancedPermissionDAO == null) {
            return true;
        }
        if (cmd == null) {
            return true;
        }
        if (guild == null) {
            return true; // If this method is not executed within a guild all commands are allowed
        }
        if (member == null) {
            return true; // If member has left the guild, there is no way to check the permission
        }
        if (isBotAdmin(member, guild)) {
            return true; // Admins can do everything
        }

        // The annotation must sit on onCommand with exactly this parameter list, or the lookup
        // fails.
        try {
            var m = cmd.getClass().getMethod("onCommand", MessageReceivedEvent.class, String.class, String.class, List.class);

            var perm = m.getAnnotation(AdvancedPermission.class);
            if (perm == null) {
                return true;
            }

            String key = perm.key();
            if (key.isBlank()) {
                return true;
            }

            // The result depends on the member's roles in this guild, as stored in the DAO under
            // the given key.
            return advancedPermissionDAO.hasPermission(guild.getIdLong(), key, member.getRoles());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Returns if the member is bot admin. This check checks if the member has the bot admin id of
     * the config or has the administrator permission
     *
     * @param member The user to check
     * @param guild  The guild
     * @return True, if the member is bot admin
     */
    public boolean isBotAdmin(Member member, Guild guild) {
        // The configured bot admin counts as admin even with no guild; everyone else needs a guild
        // and the Administrator permission.
        if (member == null) {
            return false;
        }
        if (internalBotConfig.isBotAdmin(member.getIdLong())) {
            return true;
        }
        if (guild == null) {
            return false;
        }
        return member.hasPermission(Permission.ADMINISTRATOR);
    }

}
