/*
 * Serializable bean; the constructor and setters keep the given lists as they are, so later
 * changes a caller makes to those lists show through getProperties and getLayoutProperties, and a
 * null list stays null.
 */
package torrerix.design.beans;

import java.io.Serializable;
import java.util.List;

/**
 * A kind of component that scripts declare: its name, help text, icon, its own properties and the
 * layout properties it gives its children.
 */
public class ComponentType implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String help;
	private String icon;
	private List<ComponentElement> properties;
	private List<ComponentElement> layoutProperties;

	/**
	 * Leaves every field null until it is set.
	 */
	public ComponentType() {
	}

	public ComponentType(String name, String help, String icon, List<ComponentElement> properties,
			List<ComponentElement> layoutProperties) {
		this.name = name;
		this.help = help;
		this.icon = icon;
		this.properties = properties;
		this.layoutProperties = layoutProperties;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHelp() {
		return help;
	}

	public void setHelp(String help) {
		this.help = help;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<ComponentElement> getProperties() {
		return properties;
	}

	public void setProperties(List<ComponentElement> properties) {
		this.properties = properties;
	}

	public List<ComponentElement> getLayoutProperties() {
		return layoutProperties;
	}

	public void setLayoutProperties(List<ComponentElement> layoutProperties) {
		this.layoutProperties = layoutProperties;
	}
}
