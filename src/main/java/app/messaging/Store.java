package app.messaging;

/**
 * The store that messaging code works through (ClientProvider's).
 */
public interface Store {
}
