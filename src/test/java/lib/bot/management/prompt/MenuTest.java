/*
 * Drives help menus, expiring reaction menus and yes/no dialogs through the Discord fixture, whose
 * log records each bot action as a string and is cleared between phases so that each assertion
 * sees only the effects of the latest reactions. Expiry is forced by setting a menu's
 * expireMilliTime to 0. For the prune test, the prune task is captured from a mocked scheduler and
 * run by hand.
 */
package lib.bot.management.prompt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import lib.bot.Discord;
import lib.bot.example.Subcommand;
import lib.bot.management.ExpiringReactionMenuHandler;
import lib.bot.management.ReactionManager;
import lib.bot.utils.Colors;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.MessageEmbed;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;

class MenuTest {

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh fixture and an empty
     * log.
     */
    private final Discord discord = new Discord();
    private final Member owner = discord.member(10, false);
    private final Member other = discord.member(11, false);

    /**
     * Page p shows the p-th letter of "abc", so only pages 0 to 2 are valid; page 3 would make
     * substring throw.
     */
    private SimpleListMenu<String> letters(ReactionManager rm, ExpiringReactionMenuHandler handler) {
        return new SimpleListMenu<>(rm, handler, owner, discord.channel, "Letters", 1, Colors.INFO,
                page -> List.of("abc".substring(page, page + 1)), s -> new MessageEmbed.Field(s, "", false), () -> 3);
    }

    @Test
    void helpPagesForItsOwnerOnly() {
        discord.handler.addCommandToRoot(new Subcommand("sub5", "hih", List.of()));
        discord.say(owner, ".t help");
        assertEquals(List.of("send#100 Command Help|null|.t help=Get the list of all commands.,.t perms=Advanced permissions commands,"
                        + ".t root=a root command with sub commands,.t sub4=hoh,.t perm=Answers members with the guild.admin permission|Page 1/2",
                "react#100 ⬅️", "react#100 ➡️"), discord.log);
        discord.log.clear();

        // A reaction from anyone but the owner is ignored outright; it is not even removed.
        discord.react(other, 100, "➡️");
        assertEquals(List.of(), discord.log);
        // The second ➡️ arrives on the last page, so nothing is edited but the reaction is still
        // removed, hence one edit and two unreacts.
        discord.react(owner, 100, "➡️");
        discord.react(owner, 100, "➡️");
        assertEquals(List.of("edit#100 Command Help|null|.t sub5=hih|Page 2/2", "unreact#100 ➡️ 10", "unreact#100 ➡️ 10"), discord.log);
    }

    @Test
    void expiredMenuClearsItsReactionsAndStopsPaging() {
        SimpleListMenu<String> menu = letters(discord.reactionManager, discord.expiring);
        discord.log.clear();
        // An expiry time of 0 lies in the past, so the next reaction finds the menu expired and
        // clears its reactions instead of paging.
        menu.expireMilliTime = 0;
        discord.react(owner, 100, "➡️");
        assertEquals(List.of("clearReactions#100"), discord.log);
    }

    @Test
    void expiredMenuIsUnlinkedFromTheReactionManager() {
        ScheduledExecutorService executor = mock(ScheduledExecutorService.class);
        ExpiringReactionMenuHandler handler;
        // Executors is mocked only while the handler is built, so its scheduler is the mock and
        // pruning never runs by itself.
        try (MockedStatic<Executors> executors = mockStatic(Executors.class)) {
            executors.when(() -> Executors.newSingleThreadScheduledExecutor(any(ThreadFactory.class))).thenReturn(executor);
            handler = new ExpiringReactionMenuHandler(discord.reactionManager);
        }
        ArgumentCaptor<Runnable> prune = ArgumentCaptor.forClass(Runnable.class);
        verify(executor).scheduleAtFixedRate(prune.capture(), anyLong(), eq(1L), eq(TimeUnit.MINUTES));

        SimpleListMenu<String> menu = letters(discord.reactionManager, handler);
        // The first prune keeps the live menu; the second, after expiry, drops it, so the reaction
        // below logs nothing, not even the clearReactions of the previous test.
        prune.getValue().run();
        menu.expireMilliTime = 0;
        prune.getValue().run();
        discord.log.clear();
        discord.react(owner, 100, "➡️");
        assertEquals(List.of(), discord.log);
    }

    @Test
    void yesNoDialogTakesTheFirstAnswerOfTheAskedMember() {
        List<Boolean> answers = new ArrayList<>();
        new YesNoDialog(discord.reactionManager, discord.channel, owner, "Sure?", answers::add);
        assertEquals(List.of("send#100 Sure?|null|=Confirm with ✅,=Cancel with ❌|", "react#100 ✅", "react#100 ❌"), discord.log);
        discord.log.clear();

        // The other member's ✅ is removed without an answer; the owner's ❌ answers false and
        // deletes the message, so the owner's later ✅ logs nothing.
        discord.react(other, 100, "✅");
        discord.react(owner, 100, "❌");
        discord.react(owner, 100, "✅");
        assertEquals(List.of("unreact#100 ✅ 11", "unreact#100 ❌ 10", "delete#100"), discord.log);
        assertEquals(List.of(false), answers);

        new YesNoDialog(discord.reactionManager, discord.channel, owner, "Sure?", answers::add);
        discord.react(owner, 101, "✅");
        assertEquals(List.of(false, true), answers);
    }

}
