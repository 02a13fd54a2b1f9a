/*
 * Runs the permission contract against a new VolatileAdvancedPermissionDAO for each dao() call,
 * and pins down that this store registers a key merely by reading it, unlike the Mongo one.
 */
package lib.bot.modules.advancedperms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

class VolatileAdvancedPermissionDAOTest extends AdvancedPermissionDAOContract {

    @Override
    AdvancedPermissionDAO dao() {
        return new VolatileAdvancedPermissionDAO();
    }

    @Test
    void readingAKeyNeverWrittenCreatesIt() {
        AdvancedPermissionDAO dao = dao();
        assertFalse(dao.hasPermission(GUILD, "new", 1L));
        assertEquals(List.of(), dao.getRolesWithPermission(GUILD, "new"));
        assertEquals(List.of("new"), dao.getAvailablePermissions(GUILD));
    }

}
