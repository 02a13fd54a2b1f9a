package lib.bot.management;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Holds expiring reaction listeners and drops the inactive ones once a minute on a background
 * thread.
 */
public class ExpiringReactionMenuHandler {

    private final ReactionManager reactionManager;
    /**
     * This list is written by callers and pruned by the scheduler thread without any
     * synchronization.
     */
    private final List<IReactionListener> listeners;

    public ExpiringReactionMenuHandler(ReactionManager reactionManager) {
        this.reactionManager = reactionManager;
        listeners = new ArrayList<>();

        // The executor is never shut down, and its non-daemon thread keeps running for the life of
        // the handler.
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(() -> listeners.removeIf(listener -> !listener.isActive()),
                0, 1, TimeUnit.MINUTES);
    }

    public void letExpire(IReactionListener listener) {
        listeners.add(listener);
    }

    public void removeExpiring(IReactionListener listener) {
        listeners.remove(listener);
    }

}
