package torrerix.server.instance;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.mina.core.session.IoSession;

import torrerix.comms.message.UpdateModelMessage;
import torrerix.design.ModelType;
import torrerix.server.TorreRixLuaHandler;

/**
 * This class represents the player. It maintains a login id and a mapping to
 * the game instance.
 */
public class PlayerInstance implements Serializable {

	/**
	 * Serial id
	 */
	private static final long serialVersionUID = 1L;

	/** The current game instance that the player is assigned to. */
	private String currentGameInstanceId;

	/** The id of the player */
	private String id;

	/** The cvollection of data out of the players model. */
	private Map<String, Object> playerModel;

	/** Contains a set of all of the string in the global model. */
	private Set<String> playerGlobalModelKeys;

	/** The IOSession */
	private IoSession ioSession;

	/**
	 * Constructor. Initializes the Map and Set.
	 */
	public PlayerInstance(IoSession ioSession) {
		playerModel = new HashMap<String, Object>();
		playerGlobalModelKeys = new HashSet<String>();
		this.ioSession = ioSession;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the currentGameInstanceId
	 */
	public String getCurrentGameInstanceId() {
		return currentGameInstanceId;
	}

	/**
	 * @param currentGameInstanceId
	 *            the currentGameInstanceId to set
	 */
	public void setCurrentGameInstanceId(String currentGameInstanceId) {
		this.currentGameInstanceId = currentGameInstanceId;
	}

	/**
	 * Returns the map containing all of the player model data.
	 */
	public Map<String, Object> getPlayerModel() {
		return playerModel;
	}

	/**
	 * @return the keys
	 */
	public Set<String> getGlobalModelKeys() {
		return playerGlobalModelKeys;
	}

	/**
	 * @return the ioSession
	 */
	public IoSession getIoSession() {
		return ioSession;
	}

	/**
	 * Puts the value into the model and adds the key to the model key list.
	 * 
	 * @param global
	 * @param name
	 * @param value
	 */
	public void putValue(boolean global, String name, Object value) {
		putValue(global,name,value,true);
	}
	/**
	 * Puts the value into the model and adds the key to the model key list.
	 * If send is set and the value changed, the client is sent an update.
	 * 
	 * @param global
	 * @param name
	 * @param value
	 * @param send
	 */
	public void putValue(boolean global, String name, Object value, boolean send) {
		if (global) {
			if (!playerGlobalModelKeys.contains(name))
				playerGlobalModelKeys.add(name);
		}
		if((value != null && !value.equals(playerModel.get(name))) || (playerModel.get(name) != null && !playerModel.get(name).equals(value))){
			playerModel.put(name, value);
			if(send) {
				ModelType type = ModelType.TypeString;
				String valueString = (value == null)?null:value.toString();
				if(value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Float || value instanceof Double)
					type = ModelType.TypeDouble;
				else if(value instanceof Boolean)
					type = ModelType.TypeBoolean;
				TorreRixLuaHandler.sendMessage(ioSession, new UpdateModelMessage(false, name, type, valueString));
			}
		}
	}
}
