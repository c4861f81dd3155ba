package torrerix.server.commands;

import org.apache.mina.core.session.IoSession;

import torrerix.comms.message.CommandMessage;
import torrerix.server.SessionModel;
import torrerix.server.TorreRixLuaHandler;
import torrerix.server.instance.GameManager;

/**
 * Processes a command message from the client.
 */
public class CommandCommand extends Command<CommandMessage> {

	/**
	 * Called when the command is passed to us.
	 */
	@Override
	public void processCommand(TorreRixLuaHandler luaHandler,
			GameManager gameManager, IoSession session, SessionModel model, CommandMessage message) {
		if ("Disconnect".equals(message.command)) {
			session.closeNow();
		}
	}
}
