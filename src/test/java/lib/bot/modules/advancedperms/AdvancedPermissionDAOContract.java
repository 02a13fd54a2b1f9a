/*
 * Defines the behaviour that both permission stores must share: subclasses supply dao(), and JUnit
 * runs every inherited test once per subclass. Each test calls dao() once and expects an empty
 * store, so dao() must not hand out data left by another test.
 */
package lib.bot.modules.advancedperms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.List;

import net.dv8tion.jda.api.entities.Role;

import org.junit.jupiter.api.Test;

/**
 * What every AdvancedPermissionDAO does; each store's test names the store.
 */
abstract class AdvancedPermissionDAOContract {

    static final long GUILD = 1;

    abstract AdvancedPermissionDAO dao();

    /**
     * Other Role methods return Mockito defaults, so the Role overloads pass only if they need
     * nothing but the id.
     */
    static Role role(long id) {
        Role role = mock(Role.class);
        when(role.getIdLong()).thenReturn(id);
        return role;
    }

    @Test
    void rolesAreAddedAndRemovedInEveryForm() {
        AdvancedPermissionDAO dao = dao();
        dao.addRoleToPermission(GUILD, "k", 1L);
        dao.addRoleToPermission(GUILD, "k", 2L, 3L);
        dao.addRoleToPermission(GUILD, "k", role(4));
        dao.addRoleToPermission(GUILD, "k", List.of(role(5), role(6)));
        // Ids come back in the order they were added across all four overloads, so the stores must
        // keep insertion order.
        assertEquals(List.of(1L, 2L, 3L, 4L, 5L, 6L), dao.getRolesWithPermission(GUILD, "k"));

        dao.removeRoleFromPermission(GUILD, "k", 1L);
        dao.removeRoleFromPermission(GUILD, "k", 2L, 3L);
        dao.removeRoleFromPermission(GUILD, "k", role(4));
        dao.removeRoleFromPermission(GUILD, "k", List.of(role(5)));
        assertEquals(List.of(6L), dao.getRolesWithPermission(GUILD, "k"));
    }

    @Test
    void oneRemoveRevokesARoleAddedTwice() {
        AdvancedPermissionDAO dao = dao();
        // A role added twice must be gone after one removal, whether the store keeps a single copy
        // or removes every copy.
        dao.addRoleToPermission(GUILD, "k", 1L, 1L, 2L, 2L);
        dao.removeRoleFromPermission(GUILD, "k", 1L);
        dao.removeRoleFromPermission(GUILD, "k", new long[] {2L});
        assertEquals(List.of(), dao.getRolesWithPermission(GUILD, "k"));
    }

    @Test
    void hasPermissionInEveryForm() {
        AdvancedPermissionDAO dao = dao();
        dao.addRoleToPermission(GUILD, "k", 2L);
        assertTrue(dao.hasPermission(GUILD, "k", 2L));
        assertFalse(dao.hasPermission(GUILD, "k", 3L));
        assertFalse(dao.hasPermission(GUILD + 1, "k", 2L));
        // Several ids pass if any one of them holds the key; an empty array never passes.
        assertTrue(dao.hasPermission(GUILD, "k", 1L, 2L));
        assertFalse(dao.hasPermission(GUILD, "k", new long[0]));
        assertTrue(dao.hasPermission(GUILD, "k", role(2)));
        assertTrue(dao.hasPermission(GUILD, "k", List.of(role(1), role(2))));
        assertFalse(dao.hasPermission(GUILD, "k", List.of(role(1))));
    }

    @Test
    void keysOfAGuildArePaged() {
        AdvancedPermissionDAO dao = dao();
        assertEquals(List.of(), dao.getAvailablePermissions(GUILD));
        for (String key : List.of("a", "b", "c")) dao.addRoleToPermission(GUILD, key, 1L);
        dao.addRoleToPermission(GUILD + 1, "z", 1L);
        assertEquals(List.of("a", "b", "c"), dao.getAvailablePermissions(GUILD));
        // Traced: (1, 2) skips a and takes b and c; (2, 5) leaves only c; (3, 1) skips every key
        // and gives an empty list.
        assertEquals(List.of("b", "c"), dao.getAvailablePermissions(GUILD, 1, 2));
        assertEquals(List.of("c"), dao.getAvailablePermissions(GUILD, 2, 5));
        assertEquals(List.of(), dao.getAvailablePermissions(GUILD, 3, 1));
    }

}
