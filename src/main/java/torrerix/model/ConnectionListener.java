/*
 * Callbacks for connection stages: start, open, ready, reconnecting, reconnected and close.
 */
package torrerix.model;

public interface ConnectionListener {
	void connectionStarted();
	void connectionReady();
	void connectionReconnected();
	void connectionClose();
	void connectionReconnecting();
	void connectionOpened();
}
