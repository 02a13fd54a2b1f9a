/*
 * Drives the command handler through the Discord harness with prefix ".t" and checks its replies
 * in the log. It covers dispatch by name and alias, quoted arguments, argument-count and misuse
 * replies, and the command type. It also checks global and per-server blocks, that permission is
 * checked before argument count, and the root collection's subcommand listing. Recorder is
 * registered where a test needs to see the arguments a command received.
 */
package lib.bot.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import lib.bot.Discord;
import lib.bot.cmd.annotation.Args;
import lib.bot.management.PermissionManager;
import lib.bot.persistence.InternalBotConfig;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

import org.junit.jupiter.api.Test;

class CommandHandlerTest {

    private final Discord discord = new Discord();
    private final Member member = discord.member(10, false);
    private final Member admin = discord.member(11, true);

    /**
     * A caller's command that keeps the arguments it was run with.
     */
    static class Recorder extends AbstractCommand {
        /**
         * Null until onCommand runs, so null shows the command was never reached.
         */
        List<String> args;
        /**
         * Mutable so a test can switch the type between messages.
         */
        CommandType type = CommandType.ALL;

        Recorder() {
            super("rec", "records");
        }

        /**
         * With min 1 and max 2, three arguments never reach this method. Returning true for the
         * raw text "misuse" makes the handler send its Command Error reply.
         */
        @Override
        @Args(min = 1, max = 2)
        public boolean onCommand(MessageReceivedEvent event, String label, String rawArgs, List<String> args) {
            this.args = args;
            return rawArgs.equals("misuse");
        }

        @Override
        public CommandType type() {
            return type;
        }

        @Override
        protected String usageMessage() {
            return "%c [one] (two)";
        }

        @Override
        protected String examplesMessage() {
            return "%c \"a b\"";
        }
    }

    @Test
    void dispatchesByNameWithQuotedArguments() {
        Recorder rec = new Recorder();
        discord.handler.addCommandToRoot(rec);
        // Quotes group "a b" into one argument, giving [a b, c].
        discord.say(member, ".t rec \"a b\" c");
        assertEquals(List.of("a b", "c"), rec.args);

        // Neither text begins with the prefix followed by a space, so no command runs and nothing
        // is sent.
        discord.say(member, "hello .t rec x");
        discord.say(member, ".trec x");
        assertEquals(List.of("a b", "c"), rec.args);
        assertEquals(List.of(), discord.log);
    }

    @Test
    void unknownOrBareCommandPointsAtHelp() {
        discord.say(member, ".t nope");
        discord.say(member, ".t");
        assertEquals(2, discord.log.size());
        // An unknown name and the bare prefix get the same Unknown Command embed pointing at ".t
        // help".
        discord.log.forEach(line -> assertTrue(line.endsWith("Unknown Command|null|Command list available at=.t help|"), line));
    }

    @Test
    void wrongArgumentCountAndMisuseShowTheCommandsInfo() {
        discord.handler.addCommandToRoot(new Recorder());
        // Three arguments exceed max 2, so the info embed is sent instead, with %c replaced by ".t
        // rec".
        discord.say(member, ".t rec a b c");
        assertEquals(List.of("send#100 rec|records|Usage=.t rec [one] (two)\nExamples:\n.t rec \"a b\"|"), discord.log);

        // "misuse" passes the count check; onCommand returns true, and the reply's Help Message
        // field repeats the help text.
        discord.say(member, ".t rec misuse");
        assertTrue(discord.log.get(1).startsWith("send#101 Command Error|null|Help Message=.t rec [one] (two)"), discord.log.get(1));
    }

    @Test
    void directMessageCommandIsIgnoredInAGuild() {
        Recorder rec = new Recorder();
        rec.type = AbstractCommand.CommandType.DIRECT_MESSAGE;
        discord.handler.addCommandToRoot(rec);
        discord.say(member, ".t rec x");
        assertNull(rec.args);
        rec.type = AbstractCommand.CommandType.PUBLIC;
        discord.say(member, ".t rec x");
        assertEquals(List.of("x"), rec.args);
    }

    @Test
    void globalBlockRefusesAllButTheConfiguredBotAdmin() {
        // While globally blocked, neither a guild administrator nor this member gets any reply.
        Member formerlyFixedId = discord.member(316243093156265985L, false);
        discord.config.setBotAdminId(12L);
        discord.config.setGloballyBlocked(true);
        discord.say(admin, ".t sub4 1");
        discord.say(formerlyFixedId, ".t sub4 1");
        assertEquals(List.of(), discord.log);
        // Member 12 is no guild administrator, yet as the configured bot admin passes both the
        // block and the perms admin check.
        discord.say(discord.member(12, false), ".t perms add key 1");
        assertEquals(List.of("send#100 Success|Added 1 roles to permission key||"), discord.log);
        discord.config.setGloballyBlocked(false);
        // After unblocking, a plain member's perms add is refused silently, so the log still holds
        // one line.
        discord.say(formerlyFixedId, ".t perms add key 2");
        assertEquals(1, discord.log.size());
    }

    @Test
    void prefixWithRegexCharactersIsStripped() {
        // Uses the one-argument PermissionManager and "$", a regex metacharacter, as prefix.
        // Replacing index 0 removes the default handler so only this one sees the message.
        CommandHandler handler = new CommandHandler(new PermissionManager(new InternalBotConfig(discord.config)), "$", "Test", discord.reactionManager, discord.expiring);
        Recorder rec = new Recorder();
        handler.addCommandToRoot(rec);
        discord.listeners.set(0, handler);
        discord.say(member, "$ rec x");
        assertEquals(List.of("x"), rec.args);
    }

    @Test
    void serverBlockLetsOnlyAdministratorsThrough() {
        discord.config.setServerBlocked(Discord.GUILD, true);
        // Each sub4 run sends two messages, hence the counts 2 and then 4 once the block is
        // lifted.
        discord.say(member, ".t sub4 1");
        assertEquals(List.of(), discord.log);
        discord.say(admin, ".t sub4 1");
        assertEquals(2, discord.log.size());
        discord.config.setServerBlocked(Discord.GUILD, false);
        discord.say(member, ".t sub4 1");
        assertEquals(4, discord.log.size());
    }

    @Test
    void permissionIsCheckedBeforeArgumentCount() {
        // The non-admin gets nothing even with too few arguments, while the admin sees the usage,
        // so permission is checked first.
        discord.say(member, ".t perms add");
        assertEquals(List.of(), discord.log);
        discord.say(admin, ".t perms add");
        assertTrue(discord.log.get(0).startsWith("send#100 add|Add roles to a permission|Usage=add [key]"), discord.log.get(0));
    }

    @Test
    void subcommandsByNameOrAliasInAnyCase() {
        // Registers user 42 so its mention resolves.
        discord.member(42, false);
        // sub and S2 reach the root collection's children by name and by alias in any case; s4 is
        // a root-level alias. Each run sends the parsed id and the resolved user, and 77 and role
        // 5 find no user.
        discord.say(member, ".t root sub <@42>");
        discord.say(member, ".t root S2 77");
        discord.say(member, ".t s4 <@&5>");
        assertEquals(List.of(
                "send#100 .|ID: 42||", "send#101 .|user mention: <@42>||",
                "send#102 .|ID: 77||", "send#103 .|user mention: no user||",
                "send#104 .|ID: 5||", "send#105 .|user mention: no user||"), discord.log);
    }

    @Test
    void rootWithoutOrWithUnknownSubcommandListsThem() {
        discord.say(member, ".t root");
        // An unknown subcommand gets the same listing of names, without aliases.
        discord.say(member, ".t root nope 1");
        assertEquals(List.of("send#100 Available Subcommands for root|sub, sub2, sub3||",
                "send#101 Available Subcommands for root|sub, sub2, sub3||"), discord.log);
    }

    @Test
    void subcommandWithoutArgumentShowsItsInfo() {
        // The Usage field shows the notice getHelpMessage returns when usageMessage is null.
        discord.say(member, ".t root sub");
        assertEquals(List.of("send#100 sub|heh|Usage=This command has no info text.|"), discord.log);
    }

}
