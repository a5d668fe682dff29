package app.messaging.transport.session;

/**
 * The session that messaging code works through (ClientProvider's).
 */
public interface Session {
}
