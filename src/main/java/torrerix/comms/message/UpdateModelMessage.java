package torrerix.comms.message;

import torrerix.design.ModelType;

/**
 * Sets one model key; the value travels as a string and type tells how to read it.
 */
public class UpdateModelMessage extends Message {

	/** True if the key belongs to the game instance's shared model. */
	public boolean global;

	/** The model key. */
	public String name;

	/** How value is to be read. */
	public ModelType type;

	/** The value as a string, or null. */
	public String value;

	/** Constructor for gson. */
	public UpdateModelMessage() {
	}

	public UpdateModelMessage(boolean global, String name, ModelType type, String value) {
		this.global = global;
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public boolean isGlobal() {
		return global;
	}

	public String getName() {
		return name;
	}

	public ModelType getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
