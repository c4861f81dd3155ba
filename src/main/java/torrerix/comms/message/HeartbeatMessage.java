package torrerix.comms.message;

/**
 * Keep-alive request and response; tick is the sender's clock in milliseconds.
 */
public class HeartbeatMessage extends Message {

	public long tick;
}
