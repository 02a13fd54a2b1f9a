/*
 * Stores permission grants in a MongoDB collection, with one document per guild and key, mapped to
 * PermissionEntry objects. Each add or remove call first makes sure the document exists, loads it,
 * and edits its role list in memory. It then writes the whole document back with a replace. Checks
 * and listings only read, so they never create documents. Every public method is synchronized on
 * this instance, which keeps the read-modify-write steps from interleaving within one process.
 */
package lib.bot.modules.advancedperms;

import static com.mongodb.client.model.Filters.and;
import static com.mongodb.client.model.Filters.eq;
import static org.bson.codecs.configuration.CodecRegistries.fromProviders;
import static org.bson.codecs.configuration.CodecRegistries.fromRegistries;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import net.dv8tion.jda.api.entities.Role;

import org.bson.codecs.pojo.PojoCodecProvider;
import org.bson.conversions.Bson;

public class MongoAdvancedPermissionDAO implements AdvancedPermissionDAO {

	/*
	 * One document per guild and permission key, e.g.
	 * { guild: <guild id>, key: "moduleName.key", roles: [<role id>, ...] }
	 */

	private final MongoCollection<PermissionEntry> collection;

	/**
	 * configName is used directly as the collection name in the given database.
	 */
	public MongoAdvancedPermissionDAO(@Nonnull MongoDatabase permissionDB, @Nonnull String configName) {
		// PermissionEntry is stored and loaded through the driver's POJO codec.
		this.collection = permissionDB.getCollection(configName, PermissionEntry.class).withCodecRegistry(fromRegistries(
				permissionDB.getCodecRegistry(), fromProviders(PojoCodecProvider.builder().automatic(true).build())));
	}

	/**
	 * Inserts an empty entry for the guild and key unless a matching document already exists. The
	 * loop returns on the first result, so any match skips the insert.
	 */
	private synchronized void init(long guild, String key) {
		MongoIterable<PermissionEntry> iter = collection
				.find(and(eq("guild", guild), eq("key", key)));
		for (PermissionEntry p : iter) {
			return;
		}
		collection.insertOne(new PermissionEntry(guild, key));
	}

	private final Bson identifier(long guild, String key) {
		return and(eq("guild", guild), eq("key", key));
	}

	/**
	 * Matches every document of the guild regardless of key; and() with a single filter matches
	 * the same documents as that filter alone.
	 */
	private final Bson identifier(long guild) {
		return and(eq("guild", guild));
	}

	/**
	 * Returns the first document matching both guild and key, or null when none matches.
	 */
	private final PermissionEntry get(long guild, String key) {
		MongoIterable<PermissionEntry> iter = collection.find(identifier(guild, key));
		for (PermissionEntry p : iter) {
			return p;
		}
		return null;
	}

	private final PermissionEntry get(long guild) {
		MongoIterable<PermissionEntry> iter = collection.find(identifier(guild));
		for (PermissionEntry p : iter) {
			return p;
		}
		return null;
	}

	/**
	 * Running init first guarantees a document to load, so a grant on a new key is not dropped;
	 * the replace then writes back the full role list.
	 */
	@Override
	public synchronized void addRoleToPermission(long guild, String key, long roleid) {
		init(guild, key);
		PermissionEntry entry = get(guild, key);
		if (entry == null) {
			return;
		}
		// Adding an id that is already present stores it twice; every remove takes out all copies.
		entry.getRoles().add(roleid);
		collection.findOneAndReplace(identifier(guild, key), entry);
	}

	@Override
	public synchronized void addRoleToPermission(long guild, String key, long... roleids) {
		init(guild, key);
		PermissionEntry entry = get(guild, key);
		if (entry == null) {
			return;
		}
		// All ids are appended in memory and saved with one replace, so an array of any length
		// costs a single write.
		for (long roleid : roleids) {
			entry.getRoles().add(roleid);
		}
		collection.findOneAndReplace(identifier(guild, key), entry);
	}

	@Override
	public synchronized void addRoleToPermission(long guild, String key, Role role) {
		addRoleToPermission(guild, key, role.getIdLong());
	}

	@Override
	public synchronized void addRoleToPermission(long guild, String key, List<Role> roles) {
		init(guild, key);
		PermissionEntry entry = get(guild, key);
		if (entry == null) {
			return;
		}
		entry.getRoles().addAll(roles.stream().map(Role::getIdLong).collect(Collectors.toList()));
		collection.findOneAndReplace(identifier(guild, key), entry);
	}

	/**
	 * init runs here too, so removing from a key that was never granted still creates an empty
	 * document. That key then shows up in getAvailablePermissions.
	 */
	@Override
	public synchronized void removeRoleFromPermission(long guild, String key, long roleid) {
		init(guild, key);
		PermissionEntry entry = get(guild, key);
		if (entry == null) {
			return;
		}
		// Removes every copy of the id, so a role added twice loses the key at once.
		entry.getRoles().removeAll(List.of(roleid));
		collection.findOneAndReplace(identifier(guild, key), entry);
	}

	@Override
	public synchronized void removeRoleFromPermission(long guild, String key, long... roleids) {
		init(guild, key);
		PermissionEntry entry = get(guild, key);
		if (entry == null) {
			return;
		}
		for (long roleid : roleids) {
			// removeAll drops every copy of each id; e.g. roles [1, 2, 1] with ids {1} leave [2].
			entry.getRoles().removeAll(List.of(roleid));
		}
		collection.findOneAndReplace(identifier(guild, key), entry);
	}

	@Override
	public synchronized void removeRoleFromPermission(long guild, String key, Role role) {
		removeRoleFromPermission(guild, key, role.getIdLong());
	}

	@Override
	public synchronized void removeRoleFromPermission(long guild, String key, List<Role> roles) {
		init(guild, key);
		PermissionEntry entry = get(guild, key);
		if (entry == null) {
			return;
		}
		entry.getRoles().removeAll(roles.stream().map(Role::getIdLong).collect(Collectors.toList()));
		collection.findOneAndReplace(identifier(guild, key), entry);
	}

	/**
	 * There is no init here, so checking an unknown key returns false without writing a document.
	 */
	@Override
	public synchronized boolean hasPermission(long guild, String key, long roleid) {
		PermissionEntry entry = get(guild, key);
		if (entry == null) {
			return false;
		}
		return entry.getRoles().contains(roleid);
	}

	/**
	 * Passes as soon as any one id is listed; an empty array returns false.
	 */
	@Override
	public synchronized boolean hasPermission(long guild, String key, long... roleids) {
		PermissionEntry entry = get(guild, key);
		if (entry == null) {
			return false;
		}
		for (long roleid : roleids) {
			if (entry.getRoles().contains(roleid)) {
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
		PermissionEntry entry = get(guild, key);
		if (entry == null) {
			return false;
		}
		for (Role role : roles) {
			if (entry.getRoles().contains(role.getIdLong())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public synchronized List<String> getAvailablePermissions(long guild, int idx, int howMany) {
		List<String> perms = new ArrayList<>();
		MongoIterable<PermissionEntry> iter = collection.find(eq("guild", guild)).skip(idx).limit(howMany);
		for (PermissionEntry p : iter) {
			perms.add(p.getKey());
		}
		return perms;
	}

	@Override
	public synchronized List<String> getAvailablePermissions(long guild) {
		List<String> perms = new ArrayList<>();
		MongoIterable<PermissionEntry> iter = collection.find(eq("guild", guild));
		for (PermissionEntry p : iter) {
			perms.add(p.getKey());
		}
		return perms;
	}
	
	@Override
	public synchronized List<Long> getRolesWithPermission(long guild, String key) {
		PermissionEntry entry = get(guild, key);
		if (entry == null) {
			return new ArrayList<>();
		}
		return new ArrayList<>(entry.getRoles());
	}

}
