/*
 * Serializable bean whose getters return the stored objects themselves and whose setters store
 * references without copying, so a list from getPages or getStyles can be changed in place.
 */
package torrerix.design;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The design of a game as stored in design.json: its name, version, first page, pages and styles.
 */
public class Design implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	/**
	 * Starts at 0 until setVersionNumber stores another value.
	 */
	private long versionNumber = 0;
	private String defaultPage;
	/**
	 * Starts as an empty list, but setPages stores whatever it receives, null included.
	 */
	private List<Page> pages = new ArrayList<Page>();
	private List<Style> styles = new ArrayList<Style>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(long versionNumber) {
		this.versionNumber = versionNumber;
	}

	public String getDefaultPage() {
		return defaultPage;
	}

	public void setDefaultPage(String defaultPage) {
		this.defaultPage = defaultPage;
	}

	public List<Page> getPages() {
		return pages;
	}

	public void setPages(List<Page> pages) {
		this.pages = pages;
	}

	public List<Style> getStyles() {
		return styles;
	}

	public void setStyles(List<Style> styles) {
		this.styles = styles;
	}
}
