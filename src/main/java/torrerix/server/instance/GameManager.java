package torrerix.server.instance;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import snap.task.Task;
import snap.task.TaskManagerAsynchronous;

import torrerix.lua.LuaManager;
import torrerix.server.SessionModel;
import torrerix.server.TorreRixLuaHandler;

/**
 * This is the primary class that maintains and multiplexes game info and
 * events.
 */
public class GameManager {

	/** Logger */
	private static final Logger log = LoggerFactory.getLogger(GameManager.class);

	/** Map of game instances. maps the game instance id to the actual game instance. */
	private Map<String, GameInstanceControlerModel> gameInstances;

	/** The task manager */
	private TaskManagerAsynchronous<GameTask> gameTaskManager;

	/** Constructor */
	public GameManager(int threads) {
		gameInstances = Collections.synchronizedMap(new HashMap<String, GameInstanceControlerModel>());
		gameTaskManager = new TaskManagerAsynchronous<GameTask>(threads);
	}

	/**
	 * Closes the game with the given id.
	 */
	public void closeGameInstance(String id) {
		GameInstanceControlerModel gim;
		synchronized (gameInstances) {
			gim = gameInstances.remove(id);
		}
		if (gim != null) {
			gameTaskManager.addTask(new CloseGameTask(gim));
		}
	}
	
	/**
	 * Returns the game instance with the given id or null.
	 */
	public GameInstanceControlerModel getGameInstance(String id) {
		GameInstanceControlerModel model = gameInstances.get(id);
		if(model!=null && model.isClosed()) {
			System.out.println("Closeing game instace:" + model.getInstanceId());
			closeGameInstance(model.getInstanceId());
			model = null;
		}
		return model;
	}

	/**
	 * Adds a game to the list of games played.
	 */
	public void addGameInstance(GameInstanceControlerModel gameInstance) {
		synchronized (gameInstances) {
			closeGameInstance(gameInstance.getInstanceId());
			gameInstances.put(gameInstance.getInstanceId(), gameInstance);
		}
	}

	/**
	 * Retrieves the game with the given id or creates a new game instance. 
	 * @param model The session instance model.
	 */
	public GameInstanceControlerModel checkOrCreateGameInstance(SessionModel model, String id) {
		GameInstanceControlerModel gim = getGameInstance(id);
		if (gim == null) {
			synchronized (this) {
				gim = getGameInstance(id);
				if (gim == null) {
					log.debug("Creating a new game instance:" + id);
					gim = new GameInstanceControlerModel(id, model.getProject().getScriptFiles());
					new LuaManager(gim, true, true);
					addGameInstance(gim);
				}
			}
		}
		return gim;
	}
	
	/**
	 * Gives this task to the game engines to do.
	 */
	public void movePlayerThreaded(PlayerInstance playerInstance, String newInstanceId) {
		gameTaskManager.addTask(new MovePlayerTask(playerInstance, newInstanceId));
	}
	
	/**
	 * This method updates the game instance id of the given player.
	 */
	public void movePlayerNow(PlayerInstance playerInstance, String newInstanceId) {
		if (playerInstance.getCurrentGameInstanceId() == null || !playerInstance.getCurrentGameInstanceId()
				.equals(newInstanceId)) {
			// Make sure the game exists.
			checkOrCreateGameInstance(
					(SessionModel) playerInstance.getIoSession().getAttribute(TorreRixLuaHandler.SESSION_MODEL_KEY), newInstanceId);

			// Once we are there we can lock the player.
			synchronized (playerInstance) {
				if ((playerInstance.getCurrentGameInstanceId() == null || !playerInstance
						.getCurrentGameInstanceId().equals(newInstanceId))) {

					// One way or another the player has to be removed from
					// the old game.
					String oldId = playerInstance.getCurrentGameInstanceId();
					if (oldId != null) {
						GameInstanceControlerModel old = gameInstances.get(oldId);
						if (old != null) {
							old.playerRemoved(playerInstance.getId());
						}
					}

					// Then they have to be added to the new game.
					GameInstanceControlerModel newModel = gameInstances.get(newInstanceId);
					if (newModel != null) {
						playerInstance.setCurrentGameInstanceId(newInstanceId);
						newModel.playerAdded(playerInstance);
					} else
					// If we have any trouble at all, there's no place to put
					// this player. So we don't put them.
					{
						log.error("TabelRealmsServer: Unable to assign connection to game instance. Closing client connection.");
						playerInstance.getIoSession().closeNow();
					}
				}
			}
		}
	}
	
	/**
	 * Called to remove the player from all games.
	 */
	public void removePlayer(PlayerInstance playerInstance) {
		gameTaskManager.addTask(new RemovePlayerTask(playerInstance));
	}

	/**
	 * This Task closes a game instance.
	 */
	private class CloseGameTask extends GameTask {

		/**
		 * Needed
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * This is the game to close.
		 */
		private GameInstanceControlerModel gameInstance;

		/** Constructor */
		private CloseGameTask(GameInstanceControlerModel gameInstance) {
			this.gameInstance = gameInstance;
		}

		/**
		 * Called to perform the task.
		 */
		@Override
		public void execute() {
			gameInstance.close();
		}
	}
	
	/**
	 * This task is used to change the players instance id.
	 */
	private class MovePlayerTask  extends GameTask {
		
		/**
		 * Needed
		 */
		private static final long serialVersionUID = 1L;
		
		/** THe player */
		private PlayerInstance playerInstance;
		
		/** THe new game instance id. */
		private String gameInstanceId;
		
		/** Constructor */
		private MovePlayerTask(PlayerInstance playerInstance, String newInstanceId) {
			this.playerInstance = playerInstance;
			this.gameInstanceId = newInstanceId;
		}
		
		/**
		 * Moves the player to the new game instance.
		 */
		@Override
		public void execute() {
			movePlayerNow(playerInstance, gameInstanceId);
		}
	}
	
	/**
	 * This task removes a player.
	 */
	private class RemovePlayerTask extends GameTask {
	
		/**
		 * Needed
		 */
		private static final long serialVersionUID = 1L;

		/** The player to remove from its current game. */
		private PlayerInstance playerInstance;
		
		/**
		 * Constructor.
		 */
		private RemovePlayerTask(PlayerInstance playerInstance) {
			this.playerInstance = playerInstance;
		}
		
		
		/**
		 * Execute the task.
		 */
		@Override
		public void execute() {
			String oldId = playerInstance.getCurrentGameInstanceId();
			if (oldId != null) {
				GameInstanceControlerModel old = gameInstances
						.get(oldId);
				if (old != null) {
					old.playerRemoved(playerInstance.getId());
				}
			}
		}
	}

	/**
	 * This class represents a task for the GameManager to work on.
	 */
	private abstract class GameTask implements Task {

		/**
		 * This group needs to be selializeable so I have this here.
		 */
		private static final long serialVersionUID = 1L;
	}


}
