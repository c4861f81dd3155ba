package torrerix.comms.message;

/**
 * Base of all messages between client and server. A message travels as one text line
 * "SimpleClassName|json", written and read with gson.
 */
public abstract class Message {
}
