/*
 * Callback invoked with a subscription string and the Message that arrived.
 */
package app.messaging;

public interface MessageListener {
	void messageArrived(String subscription, Message message);
}
