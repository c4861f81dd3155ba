/*
 * Holds one help entry, either a function or a data item, with a name, an optional short
 * description, longer help text and an optional parameter list. The three constructors chain, each
 * adding one field to the one before, so any field a constructor leaves out stays null. equals and
 * hashCode cover all five fields and treat two nulls as equal, so two entries match only when
 * every field matches.
 */
package torrerix.lua;

import java.util.List;

public class LuaHelpDefinition {

	public static enum Type {
		Function,
		Data
	};
	
	private Type type;
	private String name;
	private String shortDescription = null;
	private String help = null;
	/**
	 * No constructor sets this, so it stays null until setParamaters is called, and the list
	 * passed in is stored by reference.
	 */
	private List<String> paramaters;
	
	public LuaHelpDefinition(Type type, String name) {
		this.type = type;
		this.name = name;
	}

	public LuaHelpDefinition(Type type, String name, String shortDescription) {
		this(type, name);
		this.shortDescription = shortDescription;
	}
	
	public LuaHelpDefinition(Type type, String name, String shortDescription, String help) {
		this(type, name, shortDescription);
		this.help = help;
	}
	
	public String getName() {
		return name;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public String getHelp() {
		return help;
	}

	public Type getType() {
		return type;
	}

	public List<String> getParamaters() {
		return paramaters;
	}

	public void setParamaters(List<String> paramaters) {
		this.paramaters = paramaters;
	}

	@Override
	public int hashCode() {
		// Uses the usual multiply-by-31 mix. A null field adds 0, which keeps it consistent with
		// equals, where null matches null.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((help == null) ? 0 : help.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		// The parameter list is part of the hash, so changing it while the object is a key in a
		// hash map or set makes later lookups miss it.
		result = prime * result
				+ ((paramaters == null) ? 0 : paramaters.hashCode());
		result = prime
				* result
				+ ((shortDescription == null) ? 0 : shortDescription.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LuaHelpDefinition other = (LuaHelpDefinition) obj;
		if (help == null) {
			if (other.help != null)
				return false;
		} else if (!help.equals(other.help))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (paramaters == null) {
			if (other.paramaters != null)
				return false;
		} else if (!paramaters.equals(other.paramaters))
			return false;
		if (shortDescription == null) {
			if (other.shortDescription != null)
				return false;
		} else if (!shortDescription.equals(other.shortDescription))
			return false;
		if (type != other.type)
			return false;
		return true;
	}
	
	
	
}
