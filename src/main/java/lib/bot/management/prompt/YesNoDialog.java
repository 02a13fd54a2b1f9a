/*
 * Asks one member a yes/no question in an embed with check and cross reactions, and passes the
 * answer to a callback. The constructor blocks until the message and both reactions exist, then
 * registers the dialog with the reaction manager. The first reaction that member adds deletes the
 * message, marks the dialog inactive and reports true only for the check mark. There is no expiry,
 * so the dialog stays active until it is answered.
 */
package lib.bot.management.prompt;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import lib.bot.management.IReactionListener;
import lib.bot.management.ReactionManager;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.events.message.react.MessageReactionAddEvent;
import net.dv8tion.jda.api.events.message.react.MessageReactionRemoveEvent;

public class YesNoDialog implements IReactionListener {
    private final Message msg;
    private final static String YES = "✅";
    private final static String NO = "❌";
    private final Member member;
    /**
     * Becomes false once the member has answered, and isActive returns it.
     */
    private boolean active;
    private final Consumer<Boolean> result;

    public YesNoDialog(ReactionManager rm, TextChannel chl, Member member, String question, Consumer<Boolean> result) {
        this.member = member;
        this.result = result;
        System.out.println("Creating promt for: " + question);
        active = true;
        MessageEmbed embed = new EmbedBuilder().setTitle(question).addField("", "Confirm with ✅", false).addField("", "Cancel with ❌", false).build();
        msg = chl.sendMessageEmbeds(embed).complete();
        // The two reactions are added one at a time and each blocks, so they appear in order: yes,
        // then no.
        msg.addReaction(YES).complete();
        msg.addReaction(NO).complete();
        rm.observe(this);
    }

    @Override
    public List<Long> owningMessages() {
        return Collections.singletonList(msg.getIdLong());
    }

    @Override
    public void onReactionRemove(MessageReactionRemoveEvent event) {
        if (event.getMember() == null) {
            return;
        }
        if (!event.getMember().equals(member)) {
            return;
        }
        event.getReaction().getReactionEmote().getAsCodepoints();
        event.getReaction().getReactionEmote().getEmoji();
    }

    @Override
    public void onReactionAdd(MessageReactionAddEvent event) {
        if (event.getMember() == null) {
            return;
        }
        // Every non-bot reaction is removed, from any member, before the member check. As a
        // result, reactions from others disappear without any effect.
        if (!event.getMember().getUser().isBot()) {
            event.getReaction().removeReaction(event.getMember().getUser()).complete();
        }
        System.out.println(member.getIdLong());
        System.out.println(event.getMember());
        if (!event.getMember().equals(member)) {
            return;
        }
        // Any emoji from the asked member counts as an answer, not just the two offered, and
        // anything other than the check mark means no.
        msg.delete().complete();
        active = false;
        try {
            // getEmoji throws IllegalStateException for a custom emote, and that case is caught
            // below and treated as no.
            String emoji = event.getReaction().getReactionEmote().getEmoji();
            boolean res = emoji.equals(YES);
            System.out.println("Prompt answered with " + res);
            result.accept(res);
        } catch (IllegalStateException e) {
            result.accept(false);
        }
    }

    @Override
    public boolean isActive() {
        return active;
    }
}
