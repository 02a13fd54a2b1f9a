package lib.bot.persistence;

import java.util.Objects;

/**
 * The library's read-only view of the blocks and the bot admin stored in an IBotConfig.
 */
public class InternalBotConfig {

    private final IBotConfig config;

    public InternalBotConfig(IBotConfig config) {
        // Fails here, at construction, rather than on the first query.
        Objects.requireNonNull(config);
        this.config = config;
    }

    public boolean isGloballyBlocked() {
        return config.isGloballyBlocked();
    }

    public boolean isServerBlocked(long guildId) {
        return config.isServerBlocked(guildId);
    }

    public boolean isBotAdmin(long memberId) {
        Long botAdminId = config.getBotAdminId();
        // Checked for null first, because comparing a Long with a long unboxes it and a null would
        // throw.
        return botAdminId != null && botAdminId == memberId;
    }

}
