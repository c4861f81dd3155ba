package syrolin.beans;

/**
 * Game scripts name these constants in StartSystemAction("Event", name), and Enum.valueOf needs
 * the exact names. Reordering changes ordinal(), so add new events at the end.
 */
public enum EventType {

	START, END

}
