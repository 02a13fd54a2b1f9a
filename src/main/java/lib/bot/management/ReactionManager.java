/*
 * Receives JDA reaction and message-delete events and forwards each one to every registered
 * observer that is active and lists the event's message among its owning messages. Observers are
 * added with observe and removed with unlink, which ExpiringReactionMenuHandler calls for inactive
 * listeners. When an observer's useCache returns true and a cache DAO was passed to the
 * constructor, each forwarded event also updates that cache, with emojis normalised to ASCII by
 * EmojiUtility. The cache is written once per matching observer, so two caching observers of one
 * message update it twice.
 */
package lib.bot.management;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import lib.bot.utils.EmojiUtility;

import net.dv8tion.jda.api.events.message.MessageDeleteEvent;
import net.dv8tion.jda.api.events.message.react.MessageReactionRemoveAllEvent;
import net.dv8tion.jda.api.events.message.react.MessageReactionAddEvent;
import net.dv8tion.jda.api.events.message.react.MessageReactionRemoveEmoteEvent;
import net.dv8tion.jda.api.events.message.react.MessageReactionRemoveEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

import org.jetbrains.annotations.NotNull;

public class ReactionManager extends ListenerAdapter {

    /**
     * Each event loop runs over a snapshot of the list, so observers may be added or removed
     * meanwhile, from any thread or from inside a callback.
     */
    final List<IReactionListener> observers;

    /**
     * Null when the manager is built with the no-argument constructor; every cache write checks
     * for null, so caching is then skipped.
     */
    private ReactionCacheDAO reactionCacheDAO;

    public ReactionManager() {
        observers = new CopyOnWriteArrayList<>();
    }

    public ReactionManager(ReactionCacheDAO reactionCacheDAO) {
        this.reactionCacheDAO = reactionCacheDAO;
        observers = new CopyOnWriteArrayList<>();
    }

    /**
     * Returns null for a manager built without a cache.
     */
    public ReactionCacheDAO getReactionCacheDAO() {
        return reactionCacheDAO;
    }

    /**
     * Adds a new observer that can be notified when events are invoked
     *
     * @param listener The listener to add
     */
    public void observe(IReactionListener listener) {
        // There is no duplicate check, so adding the same listener twice makes it receive each
        // event twice.
        observers.add(listener);
    }

    /**
     * Removes an observer so that it no longer receives events
     *
     * @param listener The listener to unlink
     */
    public void unlink(IReactionListener listener) {
        // remove drops only the first occurrence equal to the argument.
        observers.remove(listener);
    }

    @Override
    public void onMessageDelete(@NotNull MessageDeleteEvent event) {
        for (IReactionListener observer : observers) {

            if (observer.isActive()) {
                // A null list means the observer owns no messages, and it is skipped.
                if (observer.owningMessages() != null) {
                    if (observer.owningMessages().contains(event.getMessageIdLong())) {

                        observer.onReactionMessageRemoved(event);

                        // All cache entries of the deleted message are removed by channel and
                        // message id.
                        if(observer.useCache() && reactionCacheDAO != null) {
                            reactionCacheDAO.removeAll(event.getChannel().getIdLong(), event.getMessageIdLong());
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onMessageReactionRemoveAll(@NotNull MessageReactionRemoveAllEvent event) {
        for (IReactionListener observer : observers) {
            if (observer.isActive()) {
                if (observer.owningMessages() != null) {
                    if (observer.owningMessages().contains(event.getMessageIdLong())) {
                        observer.onReactionRemoveAll(event);

                        if(observer.useCache() && reactionCacheDAO != null) {
                            reactionCacheDAO.removeAll(event.getChannel().getIdLong(), event.getMessageIdLong());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onMessageReactionRemoveEmote(@NotNull MessageReactionRemoveEmoteEvent event) {
        for (IReactionListener observer : observers) {
            if (observer.isActive()) {
                if (observer.owningMessages() != null) {
                    if (observer.owningMessages().contains(event.getMessageIdLong())) {
                        observer.onReactionRemoveEmoji(event);

                        if(observer.useCache() && reactionCacheDAO != null) {
                            // The reaction code is normalised to the same ASCII key the add
                            // handler stores, so this removal matches the cached entries.
                            String emoji = EmojiUtility.getFormattedEmoji(event.getReactionEmote().getAsReactionCode()).getAsciiFormat();
                            reactionCacheDAO.removeEmoji(event.getChannel().getIdLong(), event.getMessageIdLong(), emoji);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onMessageReactionAdd(@NotNull MessageReactionAddEvent event) {
        // Unlike the other handlers, matching observers are collected before any callback runs, so
        // a listener that turns inactive during another listener's callback still gets this event.
        List<IReactionListener> list = observers.stream()
                .filter(r -> r.owningMessages() != null && r.isActive() && r.owningMessages().contains(event.getMessageIdLong()))
                .collect(Collectors.toList());
        list.forEach(r -> {
            r.onReactionAdd(event);

            if(r.useCache() && reactionCacheDAO != null) {
                // The reaction is cached only when the event carries a User object, although the
                // key uses the user id read from the event.
                if(event.getUser() != null) {
                    long channel = event.getChannel().getIdLong();
                    long msg     = event.getMessageIdLong();
                    long user    = event.getUserIdLong();
                    String emoji = EmojiUtility.getFormattedEmoji(event.getReactionEmote().getAsReactionCode()).getAsciiFormat();
                    reactionCacheDAO.registerReaction(channel, msg, user, emoji);
                }
            }
        });
    }

    @Override
    public void onMessageReactionRemove(@NotNull MessageReactionRemoveEvent event) {
        for (IReactionListener observer : observers) {
            // Here the check and the callback happen per observer within one loop, so state
            // changed by an earlier callback affects which later observers match.
            if (observer.isActive() && observer.owningMessages() != null) {
                if (observer.owningMessages().contains(event.getMessageIdLong())) {
                    observer.onReactionRemove(event);

                    if(observer.useCache() && reactionCacheDAO != null) {
                        String emoji = EmojiUtility.getFormattedEmoji(event.getReactionEmote().getAsReactionCode()).getAsciiFormat();
                        // The removing user's id selects the single cached entry to drop.
                        reactionCacheDAO.removeReaction(event.getChannel().getIdLong(), event.getMessageIdLong(), event.getUserIdLong(), emoji);
                    }
                }
            }
        }
    }

}
