/*
 * Stand-in for Discord's servers (not Discord), so that the example bot runs here unchanged: an
 * HTTPS proxy for discord.com, the REST API behind it, a WebSocket gateway, and a console on
 * standard input that acts as the guild's members.
 *
 * Arguments: the data file, the proxy port, a PKCS12 key store with a certificate for discord.com
 * and its password.
 */
package standin.discord;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DiscordStandIn {

    private static final String USAGE = "console: say <member> <text> | react <member> <message id> <emoji> | unreact <member> <message id> <emoji> | quit";

    public static void main(String[] args) throws Exception {
        Guild guild = new Guild(new File(args[0]));
        String gatewayUrl = new Gateway(guild).startAndGetUrl();

        char[] password = args[3].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[2])) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/api/", new Rest(guild, gatewayUrl));
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        new Proxy(Integer.parseInt(args[1]), https.getAddress().getPort()).start();

        System.out.println("Discord stand-in: proxy on 127.0.0.1:" + args[1] + ", gateway " + gatewayUrl + ", guild " + guild.name
                + " " + guild.id + ", channel " + guild.channelId + ", invite " + guild.invite);
        guild.printMembers();
        System.out.println(USAGE);
        console(guild);
        System.exit(0);
    }

    private static void console(Guild guild) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].equals("quit")) return;
            if (words[0].isEmpty()) continue;
            JsonNode member = words.length > 1 ? guild.member(words[1]) : null;
            if (member == null || words.length < 3) {
                System.out.println(USAGE);
            } else if (words[0].equals("say")) {
                guild.post(member, words[2], null);
            } else if (words[0].matches("react|unreact") && words[2].contains(" ")) {
                String[] target = words[2].split("\\s+", 2);
                if (!guild.react(member, member, target[0], target[1], words[0].equals("react"))) {
                    System.out.println("console: no message " + target[0]);
                }
            } else {
                System.out.println("console: unknown command " + words[0]);
            }
        }
    }

}
