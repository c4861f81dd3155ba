package torrerix.comms.message;

/**
 * Asks for, or carries, one piece of a game design: data holds dataLength bytes from startPos of
 * the totalLength bytes.
 */
public class DesignMessage extends Message {

	public String gameId;
	public String gameName;
	public int startPos;
	public int dataLength;
	public int totalLength;
	public byte[] data;
}
