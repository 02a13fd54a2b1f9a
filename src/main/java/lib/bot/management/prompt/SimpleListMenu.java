/*
 * A paged list menu. It keeps a zero-based page index, fetches that page's entries through a
 * callback, converts each entry to an embed field and shows the position in the footer. The
 * constructor sets expiry two minutes ahead, sends the message, then adds left and right arrow
 * buttons that move the index by one. The total-size callback runs on every render and every
 * navigation, so the data is read again each time rather than cached.
 */
package lib.bot.management.prompt;

import java.awt.Color;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import lib.bot.management.ExpiringReactionMenuHandler;
import lib.bot.management.ReactionManager;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.TextChannel;

/**
 * A Menu that does a paged list of Objects
 *
 * @param <T> the objects listed
 */
public class SimpleListMenu<T> extends EmbedMenu {
    /**
     * The zero-based index of the page currently shown.
     */
    private int page;
    /**
     * Always overwritten by entriesPerPage in the constructor.
     */
    private int perPage = 5;
    protected String name;
    protected Color color;
    protected Function<Integer, List<T>> getPageFunction;
    protected Function<T, MessageEmbed.Field> entryToFieldFunction;
    protected Callable<Integer> getTotalSize;


    public SimpleListMenu(ReactionManager reactionManager, ExpiringReactionMenuHandler handler, Member owner, TextChannel where, String name, int entriesPerPage, Color color, Function<Integer, List<T>> getPageFunction, Function<T, MessageEmbed.Field> entryToFieldFunction, Callable<Integer> getTotalSize) {
        super(reactionManager, handler, owner, where, System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(2));
        this.perPage = entriesPerPage;
        this.name = name;
        this.color = color;
        this.getPageFunction = getPageFunction;
        this.entryToFieldFunction = entryToFieldFunction;
        this.getTotalSize = getTotalSize;
        // create must come before addButton, because the buttons react on the message that create
        // sends.
        create();
        addButton("⬅️", (s) -> {
            navigatePage(s, -1);
        });
        addButton("➡️", (s) -> {
            navigatePage(s, 1);
        });
    }


    /**
     * Keeps the index within 0 to pageAmount - 1, and only a move that stays in range re-renders
     * the embed. Pressing left on page 0 leaves the index at 0 without editing the message. With
     * 12 entries at 5 per page, the highest index is 2.
     */
    private void navigatePage(String s, int factor) {
        int newPage = page + factor;
        if (newPage < 0) {
            page = 0;
            return;
        }
        int max = getPageAmount() - 1;
        if (newPage > max) {
            page = max;
            return;
        }
        page += factor;
        update();
    }

    protected int getPageAmount() {
        try {
            // For 12 entries at 5 per page, this gives ceil(2.4) = 3 pages, and zero entries give
            // 0 pages. If the size callback throws, the stack trace is printed and 1 is returned.
            return (int) Math.ceil(getTotalSize.call() / (double) perPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    public int getPage() {
        return page;
    }

    public int getPerPage() {
        return perPage;
    }

    @Override
    public EmbedBuilder getCurrentEmbed() {

        System.out.println("dd");
        EmbedBuilder eb = new EmbedBuilder();
        eb.setTitle(name);
        eb.setColor(color);
        List<T> onPage = getPageFunction.apply(page);
        for (T t : onPage) {
            MessageEmbed.Field field = entryToFieldFunction.apply(t);
            eb.addField(field);
        }
        eb.setFooter("Page " + (page + 1) + "/" + getPageAmount());
        return eb;
    }
}
