/*
 * Describes the responding server: a version string, three naming strings for set, zone and group,
 * and an ActivePassive flag. It declares no constructors, so only the implicit no-argument one
 * exists and an Issue cannot be passed in at construction.
 */
package syrolin.rest.response.information;

import syrolin.rest.response.Response;

public class ResponseServerInformation extends Response {
	private static final long serialVersionUID = 1L;

	private String version;
	private String serverSet;
	private ActivePassive activePassive;
	private String serverZone;
	private String serverGroup;

	/**
	 * Only two states exist; a null activePassive field means neither was set.
	 */
	public enum ActivePassive {
		Active,
		Passive;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getServerSet() {
		return serverSet;
	}

	public void setServerSet(String serverSet) {
		this.serverSet = serverSet;
	}

	public ActivePassive getActivePassive() {
		return activePassive;
	}

	public void setActivePassive(ActivePassive activePassive) {
		this.activePassive = activePassive;
	}


	public String getServerZone() {
		return serverZone;
	}

	public void setServerZone(String serverZone) {
		this.serverZone = serverZone;
	}

	public String getServerGroup() {
		return serverGroup;
	}

	public void setServerGroup(String serverGroup) {
		this.serverGroup = serverGroup;
	}
}
