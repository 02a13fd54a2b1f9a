/*
 * Runs the permission contract against MongoAdvancedPermissionDAO, with one in-memory server and
 * one client that all tests of the class share, started before them and stopped after them.
 */
package lib.bot.modules.advancedperms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.net.InetSocketAddress;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the DAO against an in-memory MongoDB wire server on a free local port.
 */
class MongoAdvancedPermissionDAOTest extends AdvancedPermissionDAOContract {

    private static MongoServer server;
    private static MongoClient client;
    /**
     * Each dao() call takes a new collection name, permissions0, permissions1 and so on, so the
     * tests share the server yet each starts with an empty store.
     */
    private static int collections;

    @BeforeAll
    static void startServer() {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        client = MongoClients.create("mongodb://127.0.0.1:" + address.getPort());
    }

    @AfterAll
    static void stopServer() {
        client.close();
        server.shutdownNow();
    }

    @Override
    AdvancedPermissionDAO dao() {
        return new MongoAdvancedPermissionDAO(client.getDatabase("bot"), "permissions" + collections++);
    }

    @Test
    void readingAKeyNeverWrittenStoresNothing() {
        AdvancedPermissionDAO dao = dao();
        assertFalse(dao.hasPermission(GUILD, "new", 1L));
        assertEquals(List.of(), dao.getRolesWithPermission(GUILD, "new"));
        assertEquals(List.of(), dao.getAvailablePermissions(GUILD));
    }

}
