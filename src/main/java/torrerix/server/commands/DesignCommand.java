package torrerix.server.commands;

import java.util.Arrays;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import torrerix.comms.message.DesignMessage;
import torrerix.server.GameDataSource;
import torrerix.server.SessionModel;
import torrerix.server.TorreRixLuaHandler;
import torrerix.server.instance.GameData;
import torrerix.server.instance.GameManager;

/**
 * Processes a design message from the client.
 *
 */
public class DesignCommand extends Command<DesignMessage> {

	/** Logger */
	private static Logger log = LoggerFactory.getLogger(DesignCommand.class);

	/** The size of data chunks to send per packet. */
	private final int DATA_PACK_SIZE = 65536;

	/** The gameDataSource */
	private GameDataSource gameDataSource;

	/**
	 * Constructor.
	 */
	public DesignCommand(GameDataSource gameDataSource) {
		this.gameDataSource = gameDataSource;
	}

	/**
	 * retrieves the design for the gameId given.
	 */
	private GameData getDesign(final String gameId) {
		return gameDataSource.getGameData(gameId);
	}

	/**
	 * processes the given DesignMessage.
	 */
	@Override
	public void processCommand(TorreRixLuaHandler luaHandler,
			GameManager gameManager, IoSession session, SessionModel model, DesignMessage message) {
		
		if (session.getAttribute(TorreRixLuaHandler.STATE_KEY) == TorreRixLuaHandler.State.Connecting)
			TorreRixLuaHandler.State.setState(luaHandler, gameManager, session, TorreRixLuaHandler.State.Loading);
		
		// Make sure the design is cached.
		byte[] designBytes = model.getDesignBytes();
		if (designBytes == null) {
			final GameData game = getDesign(message.gameId);
			if (game != null) {
				model.setGameId(message.gameId);
				model.setGameName(message.gameName);
				model.setDesignBytes(game.getDesignBytes());
				model.setDesignMd5(game.getDesignMd5());
				designBytes = game.getDesignBytes();
			}
		}

		// If the design is successfully cached, we proceed.
		if (designBytes != null) {
			// Make sure both bundles have the same md5
			String originalMd5 = model.getValue("designMd5");
			// If the session totally exists and is being reattached we don't need to send the design information. 
			if (message.startPos == 0 && message.dataLength == designBytes.length) {
				if(model.getDesignMd5() != null && model.getDesignMd5().equals(originalMd5)) {
					model.getPlayerInstance().putValue(false, "loaded", 1.0d);
				} else {
					log.error("Session reconnect but MD%'s do not match what should have been the old connection.");
					session.closeNow();
				}
			// If this is a sign that the document has already been downloaded and the caches match.	
			} else if(message.startPos + message.dataLength == 0 && model.getDesignMd5() != null && model.getDesignMd5().equals(originalMd5)) {
				DesignMessage msg = new DesignMessage();
				msg.startPos = 0;
				msg.dataLength = designBytes.length;
				msg.totalLength = designBytes.length;
				TorreRixLuaHandler.sendMessage(session, msg);
				model.getPlayerInstance().putValue(false, "loaded", 1.0d);
			
			// This is a real data request.
			} else if (message.startPos + message.dataLength < designBytes.length) {
				// Here we store the old orginal Md5. If we are still connected we can send some more data with the same md5.
				model.getPlayerInstance().putValue(false, "designMd5", model.getDesignMd5());
				
				// Send the next piece of data.
				DesignMessage msg = new DesignMessage();
				msg.gameName = message.gameName;
				msg.gameId = message.gameId;
				msg.startPos = message.startPos + message.dataLength;
				msg.dataLength = Math.min(DATA_PACK_SIZE,
						designBytes.length - msg.startPos);
				msg.totalLength = designBytes.length;
				msg.data = Arrays.copyOfRange(designBytes, msg.startPos,
						msg.startPos + msg.dataLength);
				TorreRixLuaHandler.sendMessage(session, msg);

				model.getPlayerInstance().putValue(false, "loaded",
						(double) (msg.startPos + msg.dataLength)
								/ (float) designBytes.length);
			
			// If this is already out of data.
			} else {
				model.getPlayerInstance().putValue(false, "loaded", 1.0f);
			}

		} else {
			log.error("Unknown quiz game '" + message.gameName + "'");
		}
	}
}
