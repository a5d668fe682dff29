package app.messaging;

/**
 * A message as MessageListener receives it.
 */
public interface Message {
}
