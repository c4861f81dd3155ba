package torrerix.server.commands;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import torrerix.comms.message.Message;
import torrerix.server.SessionModel;
import torrerix.server.TorreRixLuaHandler;
import torrerix.server.instance.GameManager;

/**
 * Contains code to handle server side command messages.
 */
public abstract class Command<type extends Message> {

	/** The logger instance. */
	private static Logger log = LoggerFactory.getLogger(DesignCommand.class);

	/**
	 * Called to process a message from the client.
	 * 
	 * @param luaHandler The instance of {@link TorreRixLuaHandler} that handles the current session.
	 * @param gm The global instance of {@link GameManager}
	 * @param session The current IO session
	 * @param sessionModel The current session model.
	 * @param message The message to be processed.
	 */
	@SuppressWarnings("unchecked")
	public void process(TorreRixLuaHandler luaHandler, GameManager gm, IoSession session,
			SessionModel sessionModel, Message message) {
		try {
			processCommand(luaHandler, gm, session, sessionModel, (type) message);
		} catch (Exception e) {
			log.error(e.getMessage(), e);			
		}
	}

	/**
	 * Called to process the given message.
	 * 
	 * @param luaHandler The instance of {@link TorreRixLuaHandler} that handles the current session.
	 * @param gm The global instance of {@link GameManager}
	 * @param session The current IO session
	 * @param model The current session model.
	 * @param message The message to be processed.
	 */
	protected abstract void processCommand(TorreRixLuaHandler luaHandler, GameManager gm, IoSession session,
			SessionModel model, type message);
}
