package app.database;

/**
 * Data access contract for the Inbox table. The queries live in InboxDaoImpl.
 */
public interface InboxDao {
}
