/*
 * Keeps grants in a nested in-memory map from guild id to permission key to role ids. Nearly every
 * call first runs initPermission so the list it touches exists. Because of that, reads such as
 * hasPermission and getRolesWithPermission also create empty keys. Only the two
 * getAvailablePermissions methods skip it and read what is already there.
 */
package lib.bot.modules.advancedperms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.dv8tion.jda.api.entities.Role;

/**
 * Keeps permissions in memory only, so they are lost on restart; every access to the map holds
 * this object's lock.
 */
public class VolatileAdvancedPermissionDAO implements AdvancedPermissionDAO {

	/**
	 * A role list may hold the same id more than once, since adds append without checking.
	 */
	private final Map<Long, Map<String, List<Long>>> permMap = new HashMap<>();

	/**
	 * Creates the guild map and the key's empty list when absent. After it runs,
	 * permMap.get(guild).get(key) is non-null, which each caller relies on.
	 */
	private synchronized void initPermission(long guild, String key) {
		if (!permMap.containsKey(guild)) {
			HashMap<String, List<Long>> guildPermissions = new HashMap<>();
			guildPermissions.put(key, new ArrayList<>());
			permMap.put(guild, guildPermissions);
			return;
		}
		Map<String, List<Long>> map = permMap.get(guild);
		if (!map.containsKey(key)) {
			map.put(key, new ArrayList<>());
			permMap.put(guild, map);
		}
	}

	@Override
	public synchronized void addRoleToPermission(long guild, String key, long roleid) {
		initPermission(guild, key);
		permMap.get(guild).get(key).add(roleid);
	}

	@Override
	public synchronized void addRoleToPermission(long guild, String key, long... roleids) {
		initPermission(guild, key);
		List<Long> roleList = new ArrayList<>();
		for (long roleid : roleids) {
			roleList.add(roleid);
		}
		permMap.get(guild).get(key).addAll(roleList);
	}

	@Override
	public synchronized void addRoleToPermission(long guild, String key, Role role) {
		addRoleToPermission(guild, key, role.getIdLong());
	}

	@Override
	public synchronized void addRoleToPermission(long guild, String key, List<Role> roles) {
		initPermission(guild, key);
		permMap.get(guild).get(key).addAll(roles.stream().map(Role::getIdLong).collect(Collectors.toList()));
	}

	@Override
	public synchronized void removeRoleFromPermission(long guild, String key, long roleid) {
		initPermission(guild, key);
		// Removes every copy of the id, so a role added twice loses the key at once.
		permMap.get(guild).get(key).removeAll(List.of(roleid));
	}

	@Override
	public synchronized void removeRoleFromPermission(long guild, String key, long... roleids) {
		initPermission(guild, key);
		List<Long> roleList = new ArrayList<>();
		for (long roleid : roleids) {
			roleList.add(roleid);
		}
		permMap.get(guild).get(key).removeAll(roleList);
	}

	@Override
	public synchronized void removeRoleFromPermission(long guild, String key, Role role) {
		removeRoleFromPermission(guild, key, role.getIdLong());
	}

	@Override
	public synchronized void removeRoleFromPermission(long guild, String key, List<Role> roles) {
		initPermission(guild, key);
		permMap.get(guild).get(key).removeAll(roles.stream().map(Role::getIdLong).collect(Collectors.toList()));
	}

	/**
	 * Because initPermission runs first, a check on an unknown key adds that key with no roles and
	 * returns false.
	 */
	@Override
	public synchronized boolean hasPermission(long guild, String key, long roleid) {
		initPermission(guild, key);
		return permMap.get(guild).get(key).contains(roleid);
	}

	@Override
	public synchronized boolean hasPermission(long guild, String key, long... roleids) {
		initPermission(guild, key);
		// Copies the list, then returns true on the first id it contains; an empty array returns
		// false.
		List<Long> temp = new ArrayList<>(permMap.get(guild).get(key));
		for (long roleid : roleids) {
			if (temp.contains(roleid)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public synchronized boolean hasPermission(long guild, String key, Role role) {
		return hasPermission(guild, key, role.getIdLong());
	}

	@Override
	public synchronized boolean hasPermission(long guild, String key, List<Role> roles) {
		initPermission(guild, key);
		List<Long> temp = new ArrayList<>(permMap.get(guild).get(key));
		for (Role role : roles) {
			if (temp.contains(role.getIdLong())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public synchronized List<String> getAvailablePermissions(long guild, int idx, int howMany) {
		if (permMap.get(guild) == null) {
			return new ArrayList<>();
		}
		List<String> keys = new ArrayList<>(permMap.get(guild).keySet());
		if (idx >= keys.size()) {
			return new ArrayList<>();
		}
		int end = idx + howMany;
		if (end >= keys.size()) {
			end = keys.size();
		}
		// subList is a view of the fresh copy, not of the map, so later grants don't change it.
		return keys.subList(idx, end);

	}

	@Override
	public synchronized List<String> getAvailablePermissions(long guild) {
		if (permMap.get(guild) == null) {
			return new ArrayList<>();
		}
		return new ArrayList<>(permMap.get(guild).keySet());
	}

	@Override
	public synchronized List<Long> getRolesWithPermission(long guild, String key) {
		initPermission(guild, key);
		return new ArrayList<>(permMap.get(guild).get(key));
	}

}
