package lib.bot.persistence;

/**
 * Stores whether the bot is blocked everywhere and on which servers, and who its bot admin is.
 */
public interface IBotConfig {

    boolean isGloballyBlocked();

    void setGloballyBlocked(boolean blocked);

    boolean isServerBlocked(long guildId);

    void setServerBlocked(long guildId, boolean blocked);

    /**
     * The member id that passes every block and counts as admin on every server; null for none.
     */
    Long getBotAdminId();

    /**
     * Passing null leaves the bot with no admin.
     */
    void setBotAdminId(Long memberId);

}
