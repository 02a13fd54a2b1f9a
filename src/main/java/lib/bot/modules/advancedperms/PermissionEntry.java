/*
 * Holds a guild id, a permission key and its role ids. The two-argument constructor starts with an
 * empty ArrayList, while the annotated one is what the BSON POJO codec calls, matching guild, key
 * and roles by property name.
 */
package lib.bot.modules.advancedperms;

import java.util.ArrayList;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonCreator;
import org.bson.codecs.pojo.annotations.BsonProperty;

/**
 * The role ids that hold one permission key on one guild, as stored by MongoAdvancedPermissionDAO.
 */
public class PermissionEntry {

    private final long guild;
    private final String key;
    /**
     * getRoles returns this list itself, so changing it changes the entry.
     */
    private final List<Long> roles;

    public PermissionEntry(long guild, String key) {
        this(guild, key, new ArrayList<>());
    }

    @BsonCreator
    public PermissionEntry(@BsonProperty("guild") long guild, @BsonProperty("key") String key, @BsonProperty("roles") List<Long> roles) {
        this.guild = guild;
        this.key = key;
        this.roles = roles;
    }

    public long getGuild() {
        return guild;
    }

    public String getKey() {
        return key;
    }

    public List<Long> getRoles() {
        return roles;
    }

}
