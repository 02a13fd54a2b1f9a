/*
 * A SimpleListMenu variant that joins all the entries on a page into one embed field, one line per
 * entry, instead of giving each entry its own field. Only the value of each converted field is
 * used, and its name is discarded. Paging, buttons and expiry are inherited unchanged.
 */
package lib.bot.management.prompt;

import java.awt.Color;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

import lib.bot.management.ExpiringReactionMenuHandler;
import lib.bot.management.ReactionManager;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.TextChannel;

public class OneFieldPageMenu<T> extends SimpleListMenu<T>{
    public OneFieldPageMenu(ReactionManager reactionManager, ExpiringReactionMenuHandler handler, Member owner, TextChannel where, String name, int entriesPerPage, Color color, Function<Integer, List<T>> getPageFunction, Function<T, MessageEmbed.Field> entryToFieldFunction, Callable<Integer> getTotalSize) {
        super(reactionManager, handler, owner, where, name, entriesPerPage, color, getPageFunction, entryToFieldFunction, getTotalSize);
    }

    @Override
    public EmbedBuilder getCurrentEmbed() {
        EmbedBuilder eb = new EmbedBuilder();
        eb.setTitle(name);
        eb.setColor(color);
        // getPage() is used here because the page field is private to the parent class.
        List<T> onPage = getPageFunction.apply(getPage());
        StringBuilder val = new StringBuilder();
        for (T t : onPage) {
            MessageEmbed.Field field = entryToFieldFunction.apply(t);
            val.append(field.getValue()).append("\n");
        }
        eb.addField("", val.toString(), false);
        // The page number is shown one-based: index 0 of 3 pages reads "Page 1/3".
        eb.setFooter("Page " + (getPage() + 1) + "/" + getPageAmount());
        return eb;
    }
}
