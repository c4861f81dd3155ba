package torrerix.design.beans;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * One editable property of a component type, as a script declares it: a display name, the
 * property id, how it is edited, its default, the choices for Options, and the current value.
 */
public class ComponentElement implements Serializable {

	private static final long serialVersionUID = 1L;

	public static enum EditType {
		String, Number, Boolean, Color, Options, Style, Image, Font, Audio, Page
	}

	/** The names of all EditType constants, as scripts give them. */
	public static final Set<String> KNOWNEDIT_TYPES = new HashSet<String>();
	static {
		for (EditType editType : EditType.values()) {
			KNOWNEDIT_TYPES.add(editType.name());
		}
	}

	private String name;
	private String property;
	private EditType editType;
	private Object defaultValue;
	private String[] values;
	/** Starts as the default value. */
	public Object currentValue;

	public ComponentElement() {
	}

	public ComponentElement(String name, String property, EditType editType, Object defaultValue, String[] values) {
		this.name = name;
		this.property = property;
		this.editType = editType;
		this.defaultValue = defaultValue;
		this.values = values;
		this.currentValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public EditType getEditType() {
		return editType;
	}

	public void setEditType(EditType editType) {
		this.editType = editType;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String[] getValues() {
		return values;
	}

	public void setValues(String[] values) {
		this.values = values;
	}
}
