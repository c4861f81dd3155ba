/*
 * Handles MINA sessions whose messages are strings of the form "<SimpleClassName>|<json>".
 * Incoming text is split at the first bar, the name picks a Message class, Gson builds the object,
 * and the session's current State passes it to the Command registered for that class. Each session
 * carries three attributes: its State, its SessionModel and the shared command map. State.setState
 * drives the lifecycle. Opening enters Connecting, which creates the SessionModel and notifies
 * listeners. Closing removes the player from the GameManager and enters Disconnected, which
 * notifies them of the end.
 */
package torrerix.server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import torrerix.comms.message.CommandMessage;
import torrerix.comms.message.DesignMessage;
import torrerix.comms.message.Message;
import torrerix.comms.message.UpdateModelMessage;
import torrerix.server.commands.Command;
import torrerix.server.commands.CommandCommand;
import torrerix.server.commands.DesignCommand;
import torrerix.server.commands.UpdateModelCommand;
import torrerix.server.instance.GameManager;
import torrerix.utils.GsonUtils;

public class TorreRixLuaHandler extends IoHandlerAdapter {

    public static final String COMMANDS_KEY = "Commands";
    public static final String SESSION_MODEL_KEY = "SessionModel";
    public static final String STATE_KEY = "State";

    private static Logger log = LoggerFactory.getLogger(TorreRixLuaHandler.class);

    /**
     * Keyed by simple class name, the same prefix sendMessage writes, so a type must be added here
     * to be readable. Each type listed here has a command registered in the constructor.
     */
    private static Map<String, Class<? extends Message>> messageTypes = new HashMap<>();
    static {
        messageTypes.put(CommandMessage.class.getSimpleName(), CommandMessage.class);
        messageTypes.put(UpdateModelMessage.class.getSimpleName(), UpdateModelMessage.class);
        messageTypes.put(DesignMessage.class.getSimpleName(), DesignMessage.class);
    }

    static final Gson gson = GsonUtils.createGsonBuilder().create();

    /**
     * One map shared by every session of this handler through the COMMANDS_KEY attribute.
     */
    private Map<Class<? extends Message>, Command<? extends Message>> commands = new HashMap<>();

    private List<SessionListener> sessionListeners = new ArrayList<>();
    private GameManager gameManager;

    /**
     * All sessions share one GameManager sized by the config's thread count, and one command
     * instance per message type.
     */
    public TorreRixLuaHandler(GameDataSource gameDataSource, LuaHandlerConfig config) {
        gameManager = new GameManager(config.getGameManagerThreads());

        commands.put(UpdateModelMessage.class, new UpdateModelCommand());
        commands.put(CommandMessage.class, new CommandCommand());
        commands.put(DesignMessage.class, new DesignCommand(gameDataSource));
    }

    /**
     * Listeners are called in registration order; an exception thrown by one stops the loop for
     * the rest.
     */
    protected void sendNewSessionToListeners(SessionModel sessionModel) {
        for (SessionListener sessionListener : sessionListeners) {
            sessionListener.sessionStarted(sessionModel);
        }
    }

    protected void sendEndSessionToListeners(SessionModel sessionModel) {
        for (SessionListener sessionListener : sessionListeners) {
            sessionListener.sessionEnded(sessionModel);
        }
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        log.warn(cause.getMessage(), cause);
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        SessionModel sessionModel = (SessionModel) session.getAttribute(SESSION_MODEL_KEY);

        // If the session has already reached Disconnected, setState returns early, so listeners
        // are not told of the end twice.
        if (sessionModel != null) {
            gameManager.getGameInstance(sessionModel.getPlayerInstance().getCurrentGameInstanceId());
            gameManager.removePlayer(sessionModel.getPlayerInstance());
            // A session closed without Disconnect ends here, so listeners hear sessionEnded too.
            State.setState(this, gameManager, session, State.Disconnected);
        }
        super.sessionClosed(session);
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
        super.sessionOpened(session);

        // Entering Connecting creates the SessionModel and fires sessionStarted.
        State.setState(this, gameManager, session, State.Connecting);

        session.setAttribute(COMMANDS_KEY, commands);
    }

    /**
     * Delegates to whichever State the session is in. No state overrides process, so dispatch is
     * the same in every state.
     */
    private void processMessage(GameManager gameManager, IoSession session, Message message) {
        State state = (State) session.getAttribute(STATE_KEY);
        state.process(this, gameManager, session, message);
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
    }

    /**
     * Removing first keeps a listener from being added twice and moves a re-added one to the end
     * of the order.
     */
    public void addSessionListener(SessionListener sessionListener) {
        sessionListeners.remove(sessionListener);
        sessionListeners.add(sessionListener);
    }

    public void removeSessionListener(SessionListener sessionListener) {
        sessionListeners.remove(sessionListener);
    }

    /**
     * Writes the type name, a bar and the JSON body as one string. Debug logs cut it at 1024
     * characters and never show a DesignMessage body.
     */
    public static void sendMessage(IoSession session, Message message) {
        String messageString = message.getClass().getSimpleName() + "|" + gson.toJson(message);
        if (log.isDebugEnabled()) {
            if (message instanceof DesignMessage) {
                log.debug(">DesignMessage|...");
            } else {
                if (messageString.length() > 1024) {
                    log.debug("S:>" + messageString.substring(0, 1024) + " ...");
                } else
                    log.debug("S:>" + messageString);
            }
        }
        session.write(messageString);
    }

    @Override
    public void messageReceived(IoSession session, Object rawMessage) throws Exception {
        try {
            String message = (String) rawMessage;
            if (log.isDebugEnabled()) {
                if (message.length() > 1024) {
                    log.debug("S:<" + message.substring(0, 1024) + " ...");
                } else
                    log.debug("S:<" + message);
            }
            // Splits at the first bar only, so the JSON body may itself contain bars; for example,
            // "DesignMessage|{...}" selects DesignMessage.
            int index = message.indexOf("|");
            if (index != -1) {
                Class<? extends Message> clazz = messageTypes.get(message.substring(0, index));
                if (clazz != null) {
                    processMessage(gameManager, session, gson.fromJson(message.substring(index + 1),
                            clazz));
                } else {
                    log.error("Unable to read message unknown type '" + message + "'");
                }
            } else {
                log.error("Unable to read message badly formated '" + message + "'");
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Observers told when a SessionModel is created on Connecting and when a session enters
     * Disconnected.
     */
    public interface SessionListener {

        public void sessionStarted(SessionModel model);

        public void sessionEnded(SessionModel model);
    }

    /**
     * Per-session lifecycle states. enter and leave run on transitions and do nothing by default.
     */
    public enum State {
        Connecting {
            @Override
            void enter(TorreRixLuaHandler torreRixLuaHandler, GameManager gameManager, IoSession session,
                    SessionModel sessionModel) {
                // The passed model is ignored because no model exists yet on the first transition.
                // The new one is stored under SESSION_MODEL_KEY for later states.
                sessionModel = new SessionModel(session);
                session.setAttribute(SESSION_MODEL_KEY, sessionModel);
                torreRixLuaHandler.sendNewSessionToListeners(sessionModel);
            }

            @Override
            void leave(TorreRixLuaHandler torreRixLuaHandler, GameManager gameManager, IoSession session,
                    SessionModel sessionModel) {
            }
        },
        Loading {
            @Override
            void leave(TorreRixLuaHandler torreRixLuaHandler, GameManager gameManager, IoSession session,
                    SessionModel sessionModel) {
            }
        },
        UpdatingModel {
            @Override
            void enter(TorreRixLuaHandler torreRixLuaHandler, GameManager gameManager, IoSession session,
                    SessionModel sessionModel) {
                // Runs only while the player model has no instanceId, so a player is placed in a
                // lobby once; later entries go straight to Active.
                if (sessionModel.getPlayerInstance().getPlayerModel().get("instanceId") == null) {
                    String instanceId = null;
                    // Uses the game id when it is non-empty, otherwise the game name; for example,
                    // id "g1" gives "g1.Lobby".
                    if (sessionModel.getGameId() != null && sessionModel.getGameId().length() > 0) {
                        instanceId = sessionModel.getGameId() + ".Lobby";
                    } else {
                        instanceId = sessionModel.getGameName() + ".Lobby";
                    }
                    sessionModel.getPlayerInstance().putValue(false, "instanceId", instanceId);
                    gameManager.movePlayerThreaded(sessionModel.getPlayerInstance(), instanceId);
                }

                // setState already stored UpdatingModel before calling enter, so this nested call
                // leaves UpdatingModel and enters Active.
                setState(torreRixLuaHandler, gameManager, session, State.Active);
            }

            @Override
            void leave(TorreRixLuaHandler torreRixLuaHandler, GameManager gameManager, IoSession session,
                    SessionModel sessionModel) {
            }
        },
        Active {
            @Override
            void enter(TorreRixLuaHandler torreRixLuaHandler, GameManager gameManager, IoSession session,
                    SessionModel sessionModel) {
            }
        },
        Disconnected {
            @Override
            void enter(TorreRixLuaHandler torreRixLuaHandler, GameManager gameManager, IoSession session,
                    SessionModel sessionModel) {
                // Closes immediately without waiting for queued writes, then reports the end using
                // the model read at transition time.
                session.closeNow();
                torreRixLuaHandler.sendEndSessionToListeners(sessionModel);
            }
        };

        void enter(TorreRixLuaHandler torreRixLuaHandler, GameManager gameManager, IoSession session,
                SessionModel sessionModel) {
        }

        void leave(TorreRixLuaHandler torreRixLuaHandler, GameManager gameManager, IoSession session,
                SessionModel sessionModel) {
        }

        void process(TorreRixLuaHandler torreRixLuaHandler, GameManager gameManager, IoSession session,
                Message message) {
            // Looks up the command by the message's exact runtime class, so a subclass of a
            // registered type finds no command.
            @SuppressWarnings("unchecked")
            Map<Class<? extends Message>, Command<? extends Message>> commands =
                    (Map<Class<? extends Message>, Command<? extends Message>>) session
                            .getAttribute(COMMANDS_KEY);
            @SuppressWarnings("unchecked")
            Command<Message> command = (Command<Message>) commands.get(message.getClass());
            SessionModel sessionModel = (SessionModel) session.getAttribute(SESSION_MODEL_KEY);
            command.process(torreRixLuaHandler, gameManager, session, sessionModel, message);
        }

        public static void setState(TorreRixLuaHandler torreRixLuaHandler, GameManager gameManager,
                IoSession session, State state) {
            // Reading the old state before storing the new one lets leave run on the old state;
            // setting the current state again does nothing.
            State oldState = (State) session.getAttribute(STATE_KEY);
            if (oldState != null) {
                if (oldState == state) return;

                oldState.leave(torreRixLuaHandler, gameManager, session,
                        (SessionModel) session.getAttribute(SESSION_MODEL_KEY));
            }
            // The new state is stored before enter, so enter may itself call setState, as
            // UpdatingModel does.
            session.setAttribute(STATE_KEY, state);
            state.enter(torreRixLuaHandler, gameManager, session,
                    (SessionModel) session.getAttribute(SESSION_MODEL_KEY));
        }
    }

}
