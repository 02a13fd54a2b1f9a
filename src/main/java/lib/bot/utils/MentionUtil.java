package lib.bot.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.exceptions.ErrorResponseException;

public class MentionUtil {

    /**
     * A user, nickname, role or channel mention, or a bare id.
     */
    private static final Pattern MENTION_OR_ID = Pattern.compile("<(?:@!?|@&|#)(\\d+)>|(\\d+)");

    /**
     * Returns the id in the text, or null when the text is neither a mention nor an id.
     */
    public static Long getIDFromMentionOrString(String text) {
        Matcher m = MENTION_OR_ID.matcher(text);
        if (!m.matches()) return null;
        try {
            // Digits too long for a long throw here, and such text counts as no id.
            return Long.parseLong(m.group(1) != null ? m.group(1) : m.group(2));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Looks the user up among the message's mentions first, then asks Discord; null when no user
     * has that id.
     */
    public static User getUserFromIDOrMention(JDA jda, Message message, String text) {
        Long id = getIDFromMentionOrString(text);
        if (id == null) return null;
        // Checking the message's own mentions first saves a request for users it already carries.
        for (User user : message.getMentionedUsers()) {
            if (user.getIdLong() == id) return user;
        }
        try {
            // complete() blocks until Discord answers. An unknown id ends in an
            // ErrorResponseException, which becomes null.
            return jda.retrieveUserById(id).complete();
        } catch (ErrorResponseException e) {
            return null;
        }
    }

    public static String toRoleMention(Long roleId) {
        return "<@&" + roleId + ">";
    }

}
