/*
 * Base class for reaction-driven embed menus that belong to one member. The constructor registers
 * the menu with the reaction manager and the expiry handler. A subclass then calls create to send
 * the embed built by getCurrentEmbed, and only after that calls addButton, which maps an emoji to
 * an action and reacts with it. Reactions added by the owner run the matching action, and the
 * owner's reaction is then removed so the button can be pressed again. Once the expiry time has
 * passed, isActive returns false and clears the reactions.
 */
package lib.bot.management.prompt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import lib.bot.management.ExpiringReactionMenuHandler;
import lib.bot.management.IReactionListener;
import lib.bot.management.ReactionManager;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.events.message.react.MessageReactionAddEvent;
import net.dv8tion.jda.api.events.message.react.MessageReactionRemoveEvent;

public abstract class EmbedMenu implements IReactionListener {
    protected final Member owner;
    private final Map<String, Consumer<String>> buttons;
    private final TextChannel where;

    protected Message message;
    /**
     * An absolute time in epoch milliseconds. The menu counts as inactive from this moment on.
     */
    protected long expireMilliTime;

    public EmbedMenu(ReactionManager reactionManager, ExpiringReactionMenuHandler expiringReactionMenuHandler, Member owner, TextChannel where, long expireMilliTime) {
        this.owner = owner;
        this.expireMilliTime = expireMilliTime;
        this.where = where;
        buttons = new HashMap<>();
        reactionManager.observe(this);
        expiringReactionMenuHandler.letExpire(this);
    }

    /**
     * Sending uses complete, which blocks, so message is set before addButton or update use it. A
     * second call returns early and sends nothing.
     */
    protected void create() {
        System.out.println("dd ");
        if (message != null) {
            return;
        }
        message = where.sendMessageEmbeds(getCurrentEmbed().build()).complete();
    }

    /**
     * create must have run first, because message is used directly. Adding the same emoji again
     * replaces its action.
     */
    protected void addButton(String emoji, Consumer<String> buttonAction) {
        buttons.put(emoji, buttonAction);
        message.addReaction(emoji).queue();
    }

    @Override
    public List<Long> owningMessages() {
        System.out.println("owns");
        // Before create has run, the menu owns no messages, so no reactions are routed to it.
        if (message == null) {
            return new ArrayList<>();
        }
        System.out.println("owxns");
        return Collections.singletonList(message.getIdLong());
    }

    @Override
    public void onReactionRemove(MessageReactionRemoveEvent event) {
        // Only removals by the owner get past these checks, and nothing more is done with them.
        if (event.getUser() == null) {
            return;
        }
        if (event.getUser().getIdLong() == event.getJDA().getSelfUser().getIdLong()) {
            return;
        }
        if (event.getUser().getIdLong() != owner.getIdLong()) {
            return;
        }
        System.out.println("rem");

    }

    @Override
    public void onReactionAdd(MessageReactionAddEvent event) {
        System.out.println("call");
        if (event.getUser() == null) {
            return;
        }
        if (event.getUser().getIdLong() == event.getJDA().getSelfUser().getIdLong()) {
            return;
        }
        // Reactions from anyone other than the owner are left in place and trigger nothing.
        if (event.getUser().getIdLong() != owner.getIdLong()) {
            return;
        }
        // A unicode emoji's reaction code is the emoji itself; a custom emote's is name:id.
        String reactionCode = event.getReaction().getReactionEmote().getAsReactionCode();
        System.out.println("emote " + reactionCode);
        if (buttons.containsKey(reactionCode)) {
            buttons.get(reactionCode).accept(reactionCode);
        }
        // The owner's reaction is removed, blocking, whether or not it matched a button, so the
        // same button can be pressed again.
        event.getReaction().removeReaction(owner.getUser()).complete();

    }

    @Override
    public boolean isActive() {
        // Expiry is checked only when this method is called. After expiry, every call queues a
        // clear of the reactions as long as a message exists.
        boolean dead = System.currentTimeMillis() >= expireMilliTime;
        System.out.println("dead? " + dead);
        System.out.println("dead? " + expireMilliTime);
        if (dead && message != null) {
            message.clearReactions().queue();
        }
        System.out.println("returns dead= " + dead);
        return !dead;
    }

    public abstract EmbedBuilder getCurrentEmbed();

    /**
     * Rebuilds the current embed and edits the sent message asynchronously. create must have run
     * first.
     */
    protected void update() {
        message.editMessageEmbeds(getCurrentEmbed().build()).queue();
    }

}
