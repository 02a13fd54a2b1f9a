/*
 * Stand-in for Discord's servers (not Discord): the gateway, a WebSocket on 127.0.0.1 speaking
 * plain JSON text frames. HELLO, IDENTIFY answered by READY and GUILD_CREATE, heartbeat ACKs, and the
 * dispatches of every change to the guild.
 */
package standin.discord;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

class Gateway extends WebSocketServer {

    private static final int DISPATCH = 0, HEARTBEAT = 1, IDENTIFY = 2, RESUME = 6, INVALID_SESSION = 9, HELLO = 10, HEARTBEAT_ACK = 11;

    private final Guild guild;
    private final Set<WebSocket> identified = ConcurrentHashMap.newKeySet();
    private final CountDownLatch started = new CountDownLatch(1);
    /**
     * One counter numbers the dispatches of every connection, while Discord keeps a separate
     * sequence for each session.
     */
    private int sequence;

    Gateway(Guild guild) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.guild = guild;
        guild.gateway = this;
    }

    /** Starts the server and answers its URL once it listens. */
    String startAndGetUrl() throws InterruptedException {
        start();
        started.await();
        return "ws://127.0.0.1:" + getPort();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        send(socket, HELLO, Guild.JSON.createObjectNode().put("heartbeat_interval", 41250), null);
    }

    @Override
    public void onMessage(WebSocket socket, String text) {
        JsonNode payload;
        try {
            payload = Guild.JSON.readTree(text);
        } catch (Exception e) {
            socket.close(4002, "Decode error");
            return;
        }
        switch (payload.path("op").asInt(-1)) {
            case HEARTBEAT:
                send(socket, HEARTBEAT_ACK, null, null);
                break;
            case IDENTIFY:
                if (!guild.token.equals(payload.path("d").path("token").asText())) {
                    System.out.println("gateway: refused an IDENTIFY with a wrong token");
                    socket.close(4004, "Authentication failed.");
                    return;
                }
                System.out.println("gateway: the bot identified");
                synchronized (this) {
                    send(socket, DISPATCH, guild.ready(), "READY");
                    send(socket, DISPATCH, guild.guildCreate(), "GUILD_CREATE");
                    identified.add(socket);
                }
                break;
            case RESUME:
                // Every RESUME is refused, which forces a fresh IDENTIFY; Discord resumes a valid
                // session instead, replaying missed events and sending RESUMED.
                send(socket, INVALID_SESSION, null, null);
                break;
            default:
        }
    }

    /** Sends the event to every identified connection. */
    synchronized void dispatch(String type, ObjectNode data) {
        identified.forEach(socket -> send(socket, DISPATCH, data, type));
    }

    private synchronized void send(WebSocket socket, int op, JsonNode data, String type) {
        ObjectNode payload = Guild.JSON.createObjectNode().put("op", op);
        payload.set("d", data);
        if (op == DISPATCH) payload.put("s", ++sequence).put("t", type);
        else payload.putNull("s").putNull("t");
        if (socket.isOpen()) socket.send(payload.toString());
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        identified.remove(socket);
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        System.out.println("gateway: " + e);
    }

}
