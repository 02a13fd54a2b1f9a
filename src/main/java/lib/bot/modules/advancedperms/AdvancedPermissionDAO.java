/*
 * Contract for storing which role ids hold a named permission key within a guild, with add, remove
 * and check overloads for single ids, id arrays, roles and role lists. Both implementations here
 * treat the array and list forms of hasPermission as passing when any one listed role holds the
 * key.
 */
package lib.bot.modules.advancedperms;

import java.util.List;

import net.dv8tion.jda.api.entities.Role;

public interface AdvancedPermissionDAO {

	void addRoleToPermission(long guild, String key, long roleid);

	void addRoleToPermission(long guild, String key, long... roleids);

	void addRoleToPermission(long guild, String key, Role role);

	void addRoleToPermission(long guild, String key, List<Role> roles);

	void removeRoleFromPermission(long guild, String key, long roleid);

	void removeRoleFromPermission(long guild, String key, long... roleids);

	void removeRoleFromPermission(long guild, String key, Role role);

	void removeRoleFromPermission(long guild, String key, List<Role> roles);

	boolean hasPermission(long guild, String key, long roleid);

	boolean hasPermission(long guild, String key, long... roleid);

	boolean hasPermission(long guild, String key, Role role);

	boolean hasPermission(long guild, String key, List<Role> roles);

	List<String> getAvailablePermissions(long guild, int idx, int howMany);

	List<String> getAvailablePermissions(long guild);

	List<Long> getRolesWithPermission(long guild, String key);

}
