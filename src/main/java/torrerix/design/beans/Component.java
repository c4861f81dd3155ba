package torrerix.design.beans;

import java.io.Serializable;
import java.util.List;

/**
 * A placed component of a page: its type (which holds the property values) and its children.
 */
public class Component implements Serializable {

	private static final long serialVersionUID = 1L;
	private ComponentType componentType;
	private List<Component> components;

	public ComponentType getComponentType() {
		return componentType;
	}

	public void setComponentType(ComponentType componentType) {
		this.componentType = componentType;
	}

	public List<Component> getComponents() {
		return components;
	}

	public void setComponents(List<Component> components) {
		this.components = components;
	}
}
