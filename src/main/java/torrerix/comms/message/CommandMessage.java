package torrerix.comms.message;

/**
 * A named command from the client, with its parameters (may be null).
 */
public class CommandMessage extends Message {

	public String command;
	public String[] parameters;
}
