package syrolin.beans;

import java.io.Serializable;

/**
 * A game as the service finds it, by code or by name. The app stores it inside its cached game
 * details as JSON, through these getters and setters.
 */
public class Game implements Serializable {

	private static final long serialVersionUID = 1L;
	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
