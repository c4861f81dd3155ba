package syrolin.beans;

import java.io.Serializable;

/**
 * A named configuration value, such as the terms text stored under app.terms.
 */
public class Config implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String configValue;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getConfigValue() {
		return configValue;
	}

	public void setConfigValue(String configValue) {
		this.configValue = configValue;
	}

}
