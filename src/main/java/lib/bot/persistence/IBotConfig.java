package lib.bot.persistence;

/**
 * Stores whether the bot is blocked everywhere and on which servers.
 */
public interface IBotConfig {

    boolean isGloballyBlocked();

    void setGloballyBlocked(boolean blocked);

    boolean isServerBlocked(long guildId);

    void setServerBlocked(long guildId, boolean blocked);

}
