package lib.bot.management;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Holds expiring reaction listeners and drops the inactive ones once a minute on a background
 * thread, unlinking them from the ReactionManager too.
 */
public class ExpiringReactionMenuHandler {

    private final ReactionManager reactionManager;
    /**
     * This list is written by callers and pruned by the scheduler thread, so it is thread-safe.
     */
    private final List<IReactionListener> listeners;

    public ExpiringReactionMenuHandler(ReactionManager reactionManager) {
        this.reactionManager = reactionManager;
        listeners = new CopyOnWriteArrayList<>();

        // The executor is never shut down; its daemon thread runs for the life of the handler
        // without keeping the program alive on its own.
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        });
        scheduledExecutorService.scheduleAtFixedRate(() -> listeners.removeIf(listener -> {
                    if (listener.isActive()) return false;
                    reactionManager.unlink(listener);
                    return true;
                }), 0, 1, TimeUnit.MINUTES);
    }

    public void letExpire(IReactionListener listener) {
        listeners.add(listener);
    }

    public void removeExpiring(IReactionListener listener) {
        listeners.remove(listener);
    }

}
