/*
 * Wires up a demo bot. An in-memory config feeds the permission manager, and one reaction manager
 * is shared by the expiring-menu handler and the command handler; both handlers are added as JDA
 * listeners before login. Once the connection is ready, the demo prints member counts of a guild
 * resolved from an invite. It then builds a command tree with a grouped root command, a standalone
 * command and one guarded by an advanced permission. A separate helper sends a raw REST request
 * through JDA's own HTTP client and prints the reply asynchronously.
 */
package lib.bot.example;

import java.io.IOException;
import java.util.Arrays;

import javax.security.auth.login.LoginException;

import lib.bot.BotInitializer;
import lib.bot.cmd.CommandCollection;
import lib.bot.cmd.CommandHandler;
import lib.bot.management.ExpiringReactionMenuHandler;
import lib.bot.management.PermissionManager;
import lib.bot.management.ReactionManager;
import lib.bot.modules.advancedperms.VolatileAdvancedPermissionDAO;
import lib.bot.persistence.IBotConfig;
import lib.bot.persistence.InternalBotConfig;
import lib.bot.persistence.VolatileBotConfig;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.entities.Invite;
import net.dv8tion.jda.internal.entities.InviteImpl;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ExampleBot {

    public static void main(String[] args) throws IOException, LoginException, InterruptedException {
        // The PermissionManager below receives an advanced-permission DAO, so
        // customPermissionsActive returns true and hasAdvancedPermission consults that DAO instead
        // of allowing everything.
        IBotConfig botConfig = new VolatileBotConfig();
        InternalBotConfig internalBotConfig = new InternalBotConfig(botConfig);
        PermissionManager permissionManager = new PermissionManager(internalBotConfig, new VolatileAdvancedPermissionDAO());
        ReactionManager reactionManager = new ReactionManager();
        // The same ReactionManager instance goes to the expiring handler and to the command
        // handler, so listeners pruned by the handler's minute timer are unlinked from the manager
        // that dispatches the events.
        ExpiringReactionMenuHandler expiringReactionMenuHandler = new ExpiringReactionMenuHandler(reactionManager);
        CommandHandler commandHandler = new CommandHandler(permissionManager, ".t", "Test",
                reactionManager, expiringReactionMenuHandler);

        // true picks the debug token, the second line of token.txt.
        JDABuilder builder = BotInitializer.initWithToken(true);

        // The ReactionManager extends ListenerAdapter and receives reaction and delete events only
        // after being added here.
        builder.addEventListeners(commandHandler, reactionManager);

        // awaitReady blocks until the connection is ready, so the invite lookup below can use the
        // JDA instance; its InterruptedException is declared on main.
        JDA jda = builder.build().awaitReady();

        // complete() runs the REST call synchronously, and the third argument asks for approximate
        // counts, which the two prints below read from the invite's guild.
        Invite invite = InviteImpl.resolve(jda, "math", true).complete();
        System.out.println("Online " + invite.getGuild().getOnlineCount());
        System.out.println("Size " + invite.getGuild().getMemberCount());


        // The collection gives three commands a shared root name, each with its own single alias.
        CommandCollection subCommands = new CommandCollection("root", "a root command with sub commands");
        subCommands.addCommand(new Subcommand("sub", "heh", Arrays.asList("s")));
        subCommands.addCommand(new Subcommand("sub2", "heh", Arrays.asList("s2")));
        subCommands.addCommand(new Subcommand("sub3", "heh", Arrays.asList("s3")));

        // Commands are registered only after the bot is already online and listening.
        commandHandler.addCommandToRoot(subCommands);
        commandHandler.addCommandToRoot(new Subcommand("sub4", "hoh", Arrays.asList("s4")));
        // PermCommand's onCommand carries an AdvancedPermission key, which
        // PermissionManager.hasAdvancedPermission checks against the member's roles.
        commandHandler.addCommandToRoot(new PermCommand("perm", "Answers members with the guild.admin permission"));
    }

    /**
     * Builds an authenticated GET to the Discord REST API and sends it through the OkHttp client
     * JDA already holds, logging the outcome from a callback.
     */
    private static void test(JDA jda) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, """
                {
                    "content": "This is a message with components",
                    "components": [
                        {
                            "type": 1,
                            "components": [
                                {
                                    "type": 2,
                                    "label": "Prev",
                                    "style": 1,
                                    "custom_id": "click_one"
                                },
                				{
                                    "type": 2,
                                    "label": "Next",
                                    "style": 4,
                                    "custom_id": "click_one2"
                                },
                				{
                                    "type": 2,
                                    "label": "Link!",
                                    "style": 5,
                                    "url": "https://www.google.com/"
                                }
                            ]

                        },
                		{
                            "type": 1,
                            "components": [
                                {
                                    "type": 2,
                                    "label": "1",
                                    "style": 1,
                                    "custom_id": "click_one"
                                },
                				{
                                    "type": 2,
                                    "label": "2",
                                    "style": 4,
                                    "custom_id": "click_one2",
                					"disabled": true
                                },
                				{
                                    "type": 2,
                                    "label": "Link!",
                                    "style": 5,
                                    "url": "https://www.google.com/"
                                }
                            ]

                        }
                    ]
                }""");
        // The Authorization header uses the Bot prefix with the token this JDA instance logged in
        // with.
        Request r = new Request.Builder()
                .header("Authorization", "Bot " + jda.getToken())
                .get()
                .url("https://discord.com/api/v9/guilds/81384788765712384/channels")
                .build();
        // enqueue returns at once; both callbacks run later on OkHttp's dispatcher threads, not on
        // the caller's thread.
        jda.getHttpClient().newCall(r).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("failed");
                e.printStackTrace();
                System.out.println(call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                System.out.println(response.toString());
                // body().string() reads the whole response into memory and can be consumed only
                // once.
                System.out.println(response.body().string());

                System.out.println(response.message());
                // Closing the response releases its connection back to OkHttp's pool.
                response.close();
            }
        });
    }

}
