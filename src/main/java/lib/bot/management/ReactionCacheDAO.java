/*
 * Storage contract for per-message reactions, keyed by channel, message, user and an emoji in
 * ASCII form. ReactionManager writes to it for observers whose useCache returns true. A whole
 * message or a single emoji can be cleared at once, and lookups answer by user, by emoji or by
 * message.
 */
package lib.bot.management;

import java.util.List;

public interface ReactionCacheDAO {

    void registerReaction(long channelid, long messageid, long userid, String reactionEmojiAscii);

    void removeReaction(long channelid, long messageid, long userid, String reactionEmojiAscii);

    void removeAll(long channelid, long messageid);

    void removeEmoji(long channelid, long messageid, String reactionEmojiAscii);

    boolean hasReacted(long channelid, long messageid, long userid, String reactionEmojiAscii);

    List<Long> getReactionCount(long channelid, long messageid, String reactionEmojiAscii);

    List<String> getReactions(long channelid, long messageid);

    List<String> getReactionsOfUser(long channelid, long messageid, long userid);

}
