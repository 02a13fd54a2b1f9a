/*
 * Stand-in for Discord's servers (not Discord): the HTTPS proxy the bot's JVM is pointed at. It
 * answers CONNECT discord.com:443 and joins the tunnel to the stand-in's own HTTPS server.
 */
package standin.discord;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

class Proxy {

    private final ServerSocket server;
    private final int httpsPort;

    Proxy(int port, int httpsPort) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.httpsPort = httpsPort;
    }

    void start() {
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    new Thread(() -> tunnel(client)).start();
                } catch (IOException e) {
                    System.out.println("proxy: " + e);
                }
            }
        }, "proxy");
        accept.setDaemon(true);
        accept.start();
    }

    private void tunnel(Socket client) {
        try (client) {
            String request = readHead(client.getInputStream());
            OutputStream toClient = client.getOutputStream();
            if (request.isEmpty()) return;
            // Only a CONNECT to discord.com:443 is tunnelled, and always to the local HTTPS
            // server; a general HTTPS proxy would tunnel to whatever host the request names.
            if (!request.startsWith("CONNECT discord.com:443 ")) {
                toClient.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                System.out.println("proxy: refused " + request.lines().findFirst().orElse(""));
                return;
            }
            try (Socket https = new Socket(InetAddress.getLoopbackAddress(), httpsPort)) {
                toClient.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Thread back = new Thread(() -> pipe(https, client));
                back.start();
                pipe(client, https);
                back.join();
            }
        } catch (IOException | InterruptedException e) {
            // the bot or the stand-in closed the tunnel
        }
    }

    /** Reads the request line and headers, up to the blank line. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        while (!head.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) break;
            head.write(b);
        }
        return head.toString(StandardCharsets.US_ASCII);
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // closed from the other side
        }
    }

}
