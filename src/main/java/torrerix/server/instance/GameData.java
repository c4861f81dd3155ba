package torrerix.server.instance;

import torrerix.design.Project;

/**
 * This class represents the static game data about a single game.
 */
public class GameData {

	/** the game design zip as a byte array. */
	private byte[] designBytes;

	/** The md5 of the game design zip. */
	private String designMd5;
	
	/** The game project instance. */
	private Project project;

	/**
	 * Constructor. Creates a new game data object with the given
	 * byte array and md5 string.
	 */
	public GameData(byte[] designBytes, String designMd5) {
		this.designBytes = designBytes;
		this.designMd5 = designMd5;
		this.project = new Project(designBytes);
	}

	/**
	 * @return the designBytes
	 */
	public byte[] getDesignBytes() {
		return designBytes;
	}

	/**
	 * @return the designMd5
	 */
	public String getDesignMd5() {
		return designMd5;
	}

	/**
	 * @return the project
	 */
	public Project getProject() {
		return project;
	}
}
