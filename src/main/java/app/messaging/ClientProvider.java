/*
 * Exposes a Session and a Store to callers through two getters.
 */
package app.messaging;

import app.messaging.transport.session.Session;

public interface ClientProvider {

	Session getSession();

	Store getStore();

}
