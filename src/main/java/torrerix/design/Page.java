/*
 * Holds a design page's order, group, base component and the component type that describes it. The
 * page's name is not a field of its own: setPageComponentType finds that type's property named
 * "name", and getName and setName read and write that element's currentValue. Until such a type is
 * set, the name is null and setName does nothing. equals and hashCode depend only on that name,
 * and clonePage copies the page by writing it to JSON and reading it back.
 */
package torrerix.design;

import java.io.IOException;
import java.io.Serializable;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import torrerix.design.beans.Component;
import torrerix.design.beans.ComponentElement;
import torrerix.design.beans.ComponentType;

public class Page implements Serializable {

	private static final long serialVersionUID = 1L;
	private int order = 0;
	private String group = "General";
	private Component baseComponent;
	private ComponentType pageComponentType;
	private ComponentElement nameElement;

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public Component getBaseComponent() {
		return baseComponent;
	}

	public void setBaseComponent(Component baseComponent) {
		this.baseComponent = baseComponent;
	}

	public String getName() {
		if (nameElement != null) {
			// The cast assumes currentValue holds a String; any other type throws
			// ClassCastException.
			return (String) nameElement.currentValue;
		} else {
			return null;
		}
	}

	public void setName(String name) {
		if (nameElement != null) {
			nameElement.currentValue = name;
		}
	}

	public ComponentType getPageComponentType() {
		return this.pageComponentType;
	}

	public void setPageComponentType(ComponentType pageComponentType) {
		this.pageComponentType = pageComponentType;
		// Cleared first so that a type with no "name" property leaves no element from an earlier
		// type.
		nameElement = null;
		for (ComponentElement componentElement : pageComponentType.getProperties()) {
			if ("name".equals(componentElement.getProperty())) {
				nameElement = componentElement;
				break;
			}
		}
	}

	public void upDateComponentType(ComponentType pageComponentType) {
		if (this.pageComponentType == null) {
			// This only fills an empty type and, unlike setPageComponentType, does not look up the
			// name element.
			this.pageComponentType = pageComponentType;
		}
	}

	public String toString() {
		// This returns null when no name element is set.
		return getName();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// A page with a null name hashes to 31; renaming a page changes its hash.
		return prime + (this.getName() == null ? 0 : this.getName().hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Page other = (Page) obj;
		if (this.getName() == null) {
			if (other.getName() != null)
				return false;
		} else if (!this.getName().equals(other.getName()))
			return false;
		return true;
	}

	public Page clonePage() throws JsonGenerationException, JsonMappingException, IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.enableDefaultTyping();
		// This second call replaces the first typing setting, so class names are written for every
		// non-final type and subtypes come back as the same classes.
		objectMapper.enableDefaultTyping(ObjectMapper.DefaultTyping.NON_FINAL);
		objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// This deep-copies the page through a JSON string; only properties Jackson can read and
		// write through accessors are carried over.
		return objectMapper.readValue(objectMapper.writeValueAsString(this), Page.class);
	}

}
