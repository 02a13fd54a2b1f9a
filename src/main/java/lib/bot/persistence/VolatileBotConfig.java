/*
 * Each getter reads its field or set, and each setter writes it; a new instance starts unblocked
 * everywhere with no bot admin.
 */
package lib.bot.persistence;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the config in memory only, so it is lost on restart.
 */
public class VolatileBotConfig implements IBotConfig {

    private boolean globallyBlocked;
    private final Set<Long> blockedServers = new HashSet<>();
    private Long botAdminId;

    @Override
    public boolean isGloballyBlocked() {
        return globallyBlocked;
    }

    @Override
    public void setGloballyBlocked(boolean blocked) {
        globallyBlocked = blocked;
    }

    @Override
    public boolean isServerBlocked(long guildId) {
        return blockedServers.contains(guildId);
    }

    @Override
    public void setServerBlocked(long guildId, boolean blocked) {
        // Adding an already blocked id or removing an unblocked one leaves the set unchanged, so
        // repeated calls are harmless.
        if (blocked) blockedServers.add(guildId);
        else blockedServers.remove(guildId);
    }

    @Override
    public Long getBotAdminId() {
        return botAdminId;
    }

    @Override
    public void setBotAdminId(Long memberId) {
        botAdminId = memberId;
    }

}
