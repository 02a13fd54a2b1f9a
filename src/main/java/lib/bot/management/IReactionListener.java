package lib.bot.management;

import java.util.List;

import net.dv8tion.jda.api.events.message.MessageDeleteEvent;
import net.dv8tion.jda.api.events.message.react.MessageReactionRemoveAllEvent;
import net.dv8tion.jda.api.events.message.react.MessageReactionAddEvent;
import net.dv8tion.jda.api.events.message.react.MessageReactionRemoveEmoteEvent;
import net.dv8tion.jda.api.events.message.react.MessageReactionRemoveEvent;

public interface IReactionListener {

    /**
     * The message id of the messages this listener is registered to
     *
     * @return The message ids
     */
    List<Long> owningMessages();

    /**
     * Gets called when a reaction was removed from the registered messages
     *
     * @param event The event that was fired
     */
    void onReactionRemove(MessageReactionRemoveEvent event);

    /**
     * Gets called when a reaction was added to the registered messages
     *
     * @param event The event that was fired
     */
    void onReactionAdd(MessageReactionAddEvent event);

    /**
     * Gets called when all reactions were removed from the owning message
     *
     * @param event The event that was fired
     */
    default void onReactionRemoveAll(MessageReactionRemoveAllEvent event) {
        //Do not override when not needed
    }

    /**
     * Gets called when a certain type of reactions were removed
     *
     * @param event The event that was fired
     */
    default void onReactionRemoveEmoji(MessageReactionRemoveEmoteEvent event) {
        //Do not override when not needed
    }

    /**
     * Gets called when one of the observed messages was deleted
     *
     * @param event The event that was fired
     */
    default void onReactionMessageRemoved(MessageDeleteEvent event) {
        //Do not override when not needed
    }

    /**
     * Is called to decide if the observer should get updated or not
     *
     * @return True if the object should receive events
     */
    boolean isActive();

    /**
     * Whether the internal cache should be updated when reactions occur
     *
     * @return Whether to use internal cache
     */
    default boolean useCache() {
        return false;
    }

}
