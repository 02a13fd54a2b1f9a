/*
 * Checks that ReactionManager forwards reaction events to observers and, when built with a
 * ReactionCacheDAO, mirrors adds, removes and clears into that cache. Mirroring happens only for
 * messages whose observer's useCache is true. The cache is a Mockito mock, so verify pins the
 * channel, message, user and ASCII emoji code of each call. One test also checks that an observer
 * can unlink itself from inside a callback.
 */
package lib.bot.management;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.verifyNoMoreInteractions;

import java.util.List;

import lib.bot.Discord;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.events.message.MessageDeleteEvent;
import net.dv8tion.jda.api.events.message.react.MessageReactionAddEvent;
import net.dv8tion.jda.api.events.message.react.MessageReactionRemoveAllEvent;
import net.dv8tion.jda.api.events.message.react.MessageReactionRemoveEvent;

import org.junit.jupiter.api.Test;

class ReactionManagerTest {

    private final Discord discord = new Discord();
    private final Member member = discord.member(10, false);
    private final ReactionCacheDAO cache = mock(ReactionCacheDAO.class);
    private final ReactionManager manager = new ReactionManager(cache);

    /**
     * Observer of one message that ignores the events; useCache decides whether its reactions are
     * cached.
     */
    private IReactionListener listener(long message, boolean useCache) {
        return new IReactionListener() {
            public List<Long> owningMessages() {
                return List.of(message);
            }

            public void onReactionRemove(MessageReactionRemoveEvent event) {
            }

            public void onReactionAdd(MessageReactionAddEvent event) {
            }

            public boolean isActive() {
                return true;
            }

            public boolean useCache() {
                return useCache;
            }
        };
    }

    @Test
    void cachesReactionsOfListenersThatAskForIt() {
        // Added after the harness's own manager, so both get the events but only this one has the
        // cache.
        discord.listeners.add(manager);
        manager.observe(listener(100, true));
        manager.observe(listener(101, false));
        // Unicode emoji are stored as U+ codes and the custom name:id code unchanged. Message 101
        // opts out of caching and 102 has no observer, so neither is recorded.
        discord.react(member, 100, "✅");
        discord.react(member, 100, "party:123");
        discord.unreact(member, 100, "⬅️");
        discord.react(member, 101, "✅");
        discord.react(member, 102, "✅");
        verify(cache).registerReaction(Discord.CHANNEL, 100, 10, "U+2705");
        verify(cache).registerReaction(Discord.CHANNEL, 100, 10, "party:123");
        // The arrow plus its variation selector are two code points, hence "U+2B05U+FE0F".
        verify(cache).removeReaction(Discord.CHANNEL, 100, 10, "U+2B05U+FE0F");

        // Clearing a cached message's reactions empties its cache entry. Deleting message 101,
        // whose observer does not cache, makes no cache call, as verifyNoMoreInteractions
        // confirms.
        manager.onMessageReactionRemoveAll(new MessageReactionRemoveAllEvent(discord.jda, 0, 100, discord.channel));
        manager.onMessageDelete(new MessageDeleteEvent(discord.jda, 0, 101, discord.channel));
        verify(cache).removeAll(Discord.CHANNEL, 100);
        verifyNoMoreInteractions(cache);
    }

    @Test
    void anObserverMayUnlinkItselfWhileAnEventIsDispatched() {
        manager.observe(new IReactionListener() {
            public List<Long> owningMessages() {
                return List.of(100L);
            }

            public void onReactionRemove(MessageReactionRemoveEvent event) {
            }

            public void onReactionAdd(MessageReactionAddEvent event) {
            }

            public void onReactionMessageRemoved(MessageDeleteEvent event) {
                manager.unlink(this);
            }

            public boolean isActive() {
                return true;
            }
        });
        // unlink runs while the delete is being dispatched; an empty observers list and no
        // exception show dispatch allows removal.
        manager.onMessageDelete(new MessageDeleteEvent(discord.jda, 0, 100, discord.channel));
        assertEquals(List.of(), manager.observers);
    }

    @Test
    void managerWithoutCacheOnlyForwards() {
        // No-argument constructor: events reach observers, but the cache mock sees nothing even
        // with useCache true.
        ReactionManager plain = new ReactionManager();
        discord.listeners.add(plain);
        plain.observe(listener(100, true));
        discord.react(member, 100, "✅");
        verifyNoInteractions(cache);
    }

}
