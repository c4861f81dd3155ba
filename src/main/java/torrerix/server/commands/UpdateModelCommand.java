package torrerix.server.commands;

import java.util.HashMap;
import java.util.Map;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import torrerix.comms.message.UpdateModelMessage;
import torrerix.server.SessionModel;
import torrerix.server.TorreRixLuaHandler;
import torrerix.server.instance.GameInstanceControlerModel;
import torrerix.server.instance.GameManager;

/**
 * This class contains the code to process the UpdateModel message.
 */
public class UpdateModelCommand extends Command<UpdateModelMessage> {

	/** The log */
	private Logger log = LoggerFactory.getLogger(UpdateModelCommand.class);

	/** Map containing all of the special update actions. */
	private Map<String, ModelChangeCommand> modelChangeCommandsMap = new HashMap<String, ModelChangeCommand>();

	/** Constructor */
	public UpdateModelCommand() {
		modelChangeCommandsMap.put("instanceId",
				new ModelGameInstanceChange());
	}

	/**
	 * Called to process the given message.
	 */
	@Override
	public void processCommand(TorreRixLuaHandler luaHandler,
			GameManager gameManager, IoSession session, SessionModel model,
			UpdateModelMessage message) {

		ModelChangeCommand modelChange = modelChangeCommandsMap
				.get(message.name);

		boolean processed = (modelChange != null) ? modelChange
				.processChange(gameManager, session, model, message) : true;

		if (processed) {
			performModelChange(luaHandler, gameManager, session, model, message);
		}
	}

	/**
	 * Called to perform a model change.
	 * @param luaHandler The session Lua handler.
	 * @param gameManager The game manager.
	 * @param session The session that the message came from.
	 * @param model The session model.
	 * @param message The message.
	 */
	private void performModelChange(TorreRixLuaHandler luaHandler,
			GameManager gameManager, IoSession session, SessionModel model,
			UpdateModelMessage message) {
		
		// If the model change is global, we need to handle it with the global model controler. 
		if(message.isGlobal()) {
			GameInstanceControlerModel gameInstance = gameManager.getGameInstance(model.getPlayerInstance()
					.getCurrentGameInstanceId());
			if(gameInstance!=null) {
				Object value = getFieldValue(message);
				System.out.println("GlobalModel:(" + message.type.name() + ")" + message.name + "=" + message.value + "{" + value + "}");
				if(value instanceof Double)
					gameInstance.updateModelData(message.name, ((Double)value).doubleValue(), true,model.getPlayerInstance().getId());
				else if(value instanceof Boolean)
					gameInstance.updateModelData(message.name, ((Boolean)value).booleanValue(), true,model.getPlayerInstance().getId());
				else if(value instanceof String || value==null)
					gameInstance.updateModelData(message.name, (String)value, true,model.getPlayerInstance().getId());				
			} else {
				log.error("TorreRixServer: Unable to find gameInstance for player.");
			}
		}

		// The id is a special field. It needs to be set differently.
		if ("id".equals(message.name)) {
			System.out.println("Setting session player id '" + message.value
					+ "'");
			model.getPlayerInstance().setId(message.value);
			session.setAttribute("player_id", message.value);
		}

		// Place the value into the players model.
		model.getPlayerInstance().putValue(message.global, message.name,
				getFieldValue(message),false);

		// If the message is to change state, change state.
		if ("state".equals(message.name)) {
			TorreRixLuaHandler.State.setState(luaHandler, gameManager, session,
					TorreRixLuaHandler.State.valueOf(message.getValue()));
		}
	}

	/**
	 * Converts the value in the message to a java object.
	 * 
	 * @param message
	 *            The message to process.
	 * @return The constructed object.
	 */
	private Object getFieldValue(UpdateModelMessage message) {
		Object value;
		switch (message.getType()) {
		case TypeBoolean:
			value = Boolean.parseBoolean(message.value);
			break;
		case TypeString:
			value = message.value;
			break;
		case TypeDouble:
			value = Double.parseDouble(message.value);
			break;
		default:
			value = null;
			break;
		}
		return value;
	}

	/**
	 * This interface specifies a class that handles specific model change cases.
	 */
	private interface ModelChangeCommand {
		/**
		 * Called to process the change
		 * @param gameManager The global game manager.
		 * @param session The session.
		 * @param model The session model.
		 * @param message The message
		 * 
		 * @return True if the model should be updated, False if it should not.
		 */
		boolean processChange(GameManager gameManager, IoSession session,
				SessionModel model, UpdateModelMessage message);
	}
	
	/**
	 * This implementation handles the setting of the game instance.
	 */
	private class ModelGameInstanceChange implements ModelChangeCommand {

		/**
		 * Called to perform the update.
		 */
		@Override
		public boolean processChange(GameManager gameManager,
				IoSession session, SessionModel model,
				UpdateModelMessage message) {
			gameManager.movePlayerNow(model.getPlayerInstance(), message.value);
			return true;
		}
	}
}
