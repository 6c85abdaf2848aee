/*
 * Listener interface that receives each incoming message through a single onMessage call.
 */
package messaging;

import messages.IncomingMessage;

public interface MessageListener {
	void onMessage(IncomingMessage data);
}
