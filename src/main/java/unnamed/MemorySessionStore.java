/*
 * Keeps sessions in a concurrent map by id, and keeps the active one in a volatile field so other
 * threads see the latest value set.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A SessionStore kept in memory for the life of the process. The active session is also kept under
 * its id.
 */
class MemorySessionStore<T extends AuthSession> implements SessionStore<T> {
    private final ConcurrentHashMap<Long, T> sessions = new ConcurrentHashMap<>();
    private volatile T activeSession;

    @Override
    public void setActiveSession(T session) {
        activeSession = session;
        // The session must be non-null: its id is read here, and ConcurrentHashMap takes no null
        // values.
        setSession(session.getId(), session);
    }

    @Override
    public T getSession(long id) {
        return sessions.get(id);
    }

    @Override
    public void setSession(long id, T session) {
        sessions.put(id, session);
    }
}
