package torrerix.model;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.apache.mina.core.future.CloseFuture;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import torrerix.comms.message.CommandMessage;
import torrerix.comms.message.DesignMessage;
import torrerix.comms.message.Message;
import torrerix.comms.message.UpdateModelMessage;
import torrerix.design.ModelType;
import torrerix.design.Project;
import torrerix.design.ProjectScriptFile;
import torrerix.lua.LuaManager;
import torrerix.server.GameDataSourceFiles;
import torrerix.server.instance.GameInstanceControlerModel;
import torrerix.utils.GsonUtils;

/**
 * The client side of one game, made from its URL ("...?p=S&i=host:port&n=name&g=code", "p=H&u=design
 * URL" or "p=WN&u=web page"). It keeps the player's model, runs the design's Lua scripts in its
 * own LuaManager and, for protocol S, keeps the model in step with a game server over MINA text
 * lines "SimpleClassName|json". Writes from Lua and the app go to the server with their global
 * flag; writes from the server update the model without being sent back.
 */
public class ControlerModel implements ControlerModelInterface {

	private static final Logger log = LoggerFactory.getLogger(ControlerModel.class);

	static final Gson gson = GsonUtils.createGsonBuilder().create();

	/** Session attribute holding the link a session belongs to; older links are ignored. */
	private static final String LINK = "ControlerModelLink";

	public static enum Protocol {
		/** Join a game server at i=host:port. */
		S,
		/** Fetch the design from u= and run it on the device, which may then host it. */
		H,
		/** A web page game at u=. */
		WN;

		public String getProtocolName() {
			return name();
		}
	}

	/**
	 * The model store, its templates, flags and listeners are the server's own: an instance with
	 * no players, no Lua and no sending thread. Writes to it are made one at a time under its lock.
	 */
	private final GameInstanceControlerModel store = new GameInstanceControlerModel(null, null);
	private final Set<String> globalKeys = ConcurrentHashMap.newKeySet();
	private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
	private final String playerId;
	private final String playerHandle;
	private volatile UrlDetails urlDetails;
	private String embeddedUrl;
	private final boolean amITheHost;
	private volatile LuaInterface luaInterface;
	private byte[] knownDesign;
	private String knownDesignMd5;
	private Project project;
	private byte[] download;
	private NioSocketConnector connector;
	private volatile IoSession session;
	private volatile int link;
	private volatile boolean reconnecting;
	private volatile boolean offline;
	private boolean closed;

	/**
	 * @param url the game URL, e.g. "http://game.example?n=Chess&p=S&i=127.0.0.1%3A7000&g=chess"
	 * @param playerId the player's id, sent to the server first
	 * @param playerHandle the player's name, sent next
	 */
	public ControlerModel(String url, String playerId, String playerHandle) {
		this.urlDetails = parseUrl(url);
		this.amITheHost = urlDetails.getProtocol() == Protocol.H;
		this.playerId = playerId;
		this.playerHandle = playerHandle;
		// A client store sends nothing itself and has no SERVER key.
		store.close();
		store.updateModelData("SERVER", (String) null, false);
		store.updateModelData("id", playerId, false);
		store.updateModelData("name", playerHandle, false);
	}

	/**
	 * Reads the query of a game URL: p= protocol, i= server, n= name; the others (g= game code,
	 * u= design or page URL) are kept as "key=value" args.
	 */
	private static UrlDetails parseUrl(String url) {
		ControlerModel.Protocol protocol = null;
		String ip = null;
		String name = null;
		List<String> args = new ArrayList<>();
		for (String parameter : url.substring(url.indexOf('?') + 1).split("&")) {
			int index = parameter.indexOf('=');
			if (index != -1) {
				String key = parameter.substring(0, index);
				String value = URLDecoder.decode(parameter.substring(index + 1), StandardCharsets.UTF_8);
				if ("p".equals(key)) {
					protocol = Protocol.valueOf(value);
				} else if ("i".equals(key)) {
					ip = value;
				} else if ("n".equals(key)) {
					name = value;
				} else {
					args.add(key + "=" + value);
				}
			}
		}
		if (protocol == null) {
			throw new IllegalArgumentException("No protocol p= in game URL '" + url + "'");
		}
		return UrlDetails.createApplication(protocol, ip, name, args.toArray(new String[args.size()]));
	}

	private String getArg(String key) {
		for (String arg : urlDetails.getArgs()) {
			if (arg.startsWith(key + "=")) {
				return arg.substring(key.length() + 1);
			}
		}
		return null;
	}

	public void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}

	private void fire(Consumer<ConnectionListener> event) {
		for (ConnectionListener listener : connectionListeners) {
			event.accept(listener);
		}
	}

	/**
	 * Starts the game without waiting on the network: creates the Lua runtime, then joins the
	 * server (S), fetches the design on a thread (H) or is ready at once (WN, no design).
	 */
	public synchronized void connect() throws IOException {
		if (luaInterface == null) {
			new LuaManager(this, false, false);
		}
		fire(ConnectionListener::connectionStarted);
		startLink();
	}

	private void startLink() {
		if (getProtocol() == Protocol.S) {
			openSession();
		} else if (getProtocol() == Protocol.H && knownDesign == null) {
			Thread thread = new Thread(this::fetchDesign, "ControlerModelDesign");
			thread.setDaemon(true);
			thread.start();
		} else {
			designReady();
		}
	}

	private void fetchDesign() {
		try (InputStream in = new URL(getGameUrl()).openStream()) {
			fire(ConnectionListener::connectionOpened);
			setDesign(in.readAllBytes());
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			fire(ConnectionListener::connectionClose);
			return;
		}
		setModelData("loaded", 1.0d, false, false);
		designReady();
	}

	private synchronized NioSocketConnector getConnector() {
		if (connector == null) {
			connector = new NioSocketConnector();
			TextLineCodecFactory textFactory = new TextLineCodecFactory(StandardCharsets.UTF_8);
			// A design chunk of 64 KB makes a line of about 300 KB.
			textFactory.setDecoderMaxLineLength(1024 * 1024);
			connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(textFactory));
			connector.getSessionConfig().setMaxReadBufferSize(1024 * 1024);
			connector.setHandler(new Link());
		}
		return connector;
	}

	/**
	 * Connects on a thread of its own, so the host name is not resolved on the caller's thread.
	 */
	private void openSession() {
		final int current = link;
		final String ip = urlDetails.getIp();
		Thread thread = new Thread("ControlerModelConnect") {
			public void run() {
				int index = ip.lastIndexOf(':');
				try {
					ConnectFuture future = getConnector().connect(new InetSocketAddress(ip.substring(0, index), Integer.parseInt(ip.substring(index + 1))),
							(newSession, f) -> newSession.setAttribute(LINK, current));
					future.addListener(f -> {
						if (!((ConnectFuture) f).isConnected()) {
							linkLost(current);
						}
					});
				} catch (RuntimeException e) {
					log.error(e.getMessage(), e);
					linkLost(current);
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Ends the current session with a Disconnect; its events are ignored from now on.
	 */
	private synchronized CloseFuture closeLink() {
		link++;
		IoSession s = session;
		session = null;
		if (s == null) {
			return null;
		}
		CommandMessage disconnect = new CommandMessage();
		disconnect.command = "Disconnect";
		send(s, disconnect);
		return s.closeOnFlush();
	}

	/**
	 * A session ended or could not open: with the Reconnect(ms) flag it is tried again after ms,
	 * otherwise the connection is closed.
	 */
	private void linkLost(Object lost) {
		final int current;
		synchronized (this) {
			if (closed || offline || !Integer.valueOf(link).equals(lost)) {
				return;
			}
			session = null;
			current = link;
		}
		if (!store.getFlags().contains(Flags.Reconnect)) {
			fire(ConnectionListener::connectionClose);
			return;
		}
		fire(ConnectionListener::connectionReconnecting);
		Thread thread = new Thread("ControlerModelReconnect") {
			public void run() {
				try {
					Thread.sleep(store.getFlagInteger(Flags.Reconnect));
				} catch (InterruptedException e) {
					return;
				}
				synchronized (ControlerModel.this) {
					if (!closed && !offline && link == current) {
						reconnecting = true;
						openSession();
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Drops the current link and connects again to the loaded URL, keeping the model and Lua.
	 */
	public synchronized void forceReconnect() {
		offline = false;
		reconnecting = true;
		fire(ConnectionListener::connectionReconnecting);
		closeLink();
		startLink();
	}

	/**
	 * Leaves the server; the game goes on with its local model and is not reconnected.
	 */
	public synchronized void goOfflineButKeepRunning() {
		offline = true;
		closeLink();
	}

	/**
	 * Ends the session and stops Lua. A second call does nothing.
	 */
	public void close() {
		synchronized (this) {
			if (closed) {
				return;
			}
			closed = true;
		}
		final CloseFuture closing = closeLink();
		final NioSocketConnector closingConnector = connector;
		if (closingConnector != null) {
			// Disposed once the Disconnect is written, and not on a MINA thread.
			Thread thread = new Thread("ControlerModelClose") {
				public void run() {
					if (closing != null) {
						closing.awaitUninterruptibly(1000);
					}
					closingConnector.dispose();
				}
			};
			thread.setDaemon(true);
			thread.start();
		}
		if (luaInterface != null) {
			luaInterface.close();
		}
		fire(ConnectionListener::connectionClose);
	}

	/**
	 * Ends this device's session on purpose: the server hears a Disconnect, and the close is not a lost connection.
	 */
	public void sendCloseGame() {
		closeLink();
	}

	public void sendCommand(String command, String[] parameters) {
		IoSession s = session;
		if (s != null) {
			CommandMessage message = new CommandMessage();
			message.command = command;
			message.parameters = parameters;
			send(s, message);
		}
	}

	private void send(IoSession s, Message message) {
		s.write(message.getClass().getSimpleName() + "|" + gson.toJson(message));
	}

	private void requestDesign(IoSession s, int startPos, int dataLength) {
		DesignMessage message = new DesignMessage();
		message.gameId = getGameId();
		message.gameName = getGameName();
		message.startPos = startPos;
		message.dataLength = dataLength;
		send(s, message);
	}

	/**
	 * A chunk is stored and the next one asked for; a message without data says the cached design
	 * (same md5) is the server's, which then runs unless it already does.
	 */
	private void designReceived(IoSession s, DesignMessage message) {
		if (message.data == null) {
			if (project == null) {
				setDesign(knownDesign);
			}
			designReady();
			return;
		}
		if (download == null || download.length != message.totalLength) {
			download = new byte[message.totalLength];
		}
		System.arraycopy(message.data, 0, download, message.startPos, message.dataLength);
		if (message.startPos + message.dataLength < message.totalLength) {
			requestDesign(s, message.startPos, message.dataLength);
		} else {
			setDesign(download);
			download = null;
			designReady();
		}
	}

	/**
	 * Loads the project and compiles its scripts in order, as the server does, after handing the
	 * model stored so far to the new Lua model table.
	 */
	private void setDesign(byte[] bytes) {
		Project project = new Project(bytes);
		try {
			project.load();
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
		this.knownDesign = bytes;
		this.knownDesignMd5 = GameDataSourceFiles.getMD5(bytes);
		this.project = project;

		LuaInterface lua = luaInterface;
		lua.createServerGlobals();
		for (String key : store.getModelKeys()) {
			updateLua(key, store.getModelDataAsType(key));
		}
		lua.startLuaFullCompile();
		for (ProjectScriptFile scriptFile : project.getScriptFiles()) {
			lua.compileLuaScript(scriptFile.getName(), new String(scriptFile.getData(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * The design is known: a server session asks to join the game (its lobby), then the listeners
	 * hear that the game is ready or reconnected.
	 */
	private void designReady() {
		IoSession s = session;
		if (getProtocol() == Protocol.S && s != null) {
			send(s, new UpdateModelMessage(false, "state", ModelType.TypeString, "UpdatingModel"));
		}
		if (reconnecting) {
			reconnecting = false;
			fire(ConnectionListener::connectionReconnected);
		} else {
			fire(ConnectionListener::connectionReady);
		}
	}

	private class Link extends IoHandlerAdapter {

		private boolean isCurrent(IoSession s) {
			return Integer.valueOf(link).equals(s.getAttribute(LINK));
		}

		@Override
		public void sessionOpened(IoSession s) {
			if (!isCurrent(s)) {
				s.closeNow();
				return;
			}
			session = s;
			fire(ConnectionListener::connectionOpened);
			send(s, new UpdateModelMessage(false, "id", ModelType.TypeString, playerId));
			send(s, new UpdateModelMessage(false, "name", ModelType.TypeString, playerHandle));
			if (knownDesignMd5 != null) {
				send(s, new UpdateModelMessage(false, "designMd5", ModelType.TypeString, knownDesignMd5));
			}
			requestDesign(s, 0, 0);
		}

		@Override
		public void messageReceived(IoSession s, Object message) {
			String line = (String) message;
			int index = line.indexOf('|');
			if (!isCurrent(s) || index == -1) {
				return;
			}
			String type = line.substring(0, index);
			if ("HeartbeatMessage".equals(type)) {
				// Echoed, so the server can work out the latency.
				s.write(line);
			} else if ("UpdateModelMessage".equals(type)) {
				UpdateModelMessage update = gson.fromJson(line.substring(index + 1), UpdateModelMessage.class);
				Object value = update.value;
				if (value != null && update.type == ModelType.TypeBoolean) {
					value = Boolean.parseBoolean(update.value);
				} else if (value != null && update.type == ModelType.TypeDouble) {
					value = Double.parseDouble(update.value);
				}
				setModelData(update.name, value, false, false);
			} else if ("DesignMessage".equals(type)) {
				designReceived(s, gson.fromJson(line.substring(index + 1), DesignMessage.class));
			}
		}

		@Override
		public void sessionClosed(IoSession s) {
			linkLost(s.getAttribute(LINK));
		}

		@Override
		public void exceptionCaught(IoSession s, Throwable cause) {
			log.warn(cause.getMessage(), cause);
		}
	}

	/**
	 * Stores a value (null removes the key). A change reaches Lua and the listeners and, when
	 * send is set and a session is open, the server. Lua is called outside the store's lock: a
	 * script writing the model holds the Lua model table's lock while it calls in here.
	 */
	private void setModelData(String key, Object value, boolean send, boolean global) {
		String before;
		String after;
		synchronized (store) {
			before = store.getModelStringData(key);
			if (value instanceof Boolean) {
				store.updateModelData(key, ((Boolean) value).booleanValue(), false);
			} else if (value instanceof Double) {
				store.updateModelData(key, ((Double) value).doubleValue(), false);
			} else {
				store.updateModelData(key, (String) value, false);
			}
			after = store.getModelStringData(key);
		}
		if (before == null ? after == null : before.equals(after)) {
			return;
		}
		updateLua(key, value);
		IoSession s = session;
		if (send && s != null) {
			send(s, new UpdateModelMessage(global, key, ModelType.getModelType(value), after));
		}
	}

	private void updateLua(String key, Object value) {
		LuaInterface lua = luaInterface;
		if (lua != null) {
			if (value instanceof Boolean) {
				lua.updateModel(key, ((Boolean) value).booleanValue());
			} else if (value instanceof Double) {
				lua.updateModel(key, ((Double) value).doubleValue());
			} else {
				lua.updateModel(key, (String) value);
			}
		}
	}

	/** From the app: global when the key is one of the global keys. */
	public void updateModelData(String key, boolean value) {
		setModelData(key, value, true, globalKeys.contains(key));
	}

	public void updateModelData(String key, double value) {
		setModelData(key, value, true, globalKeys.contains(key));
	}

	public void updateModelData(String key, String value) {
		setModelData(key, value, true, globalKeys.contains(key));
	}

	@Override
	public void updateModelData(String key, double value, boolean isGlobal) {
		setModelData(key, value, true, isGlobal);
	}

	@Override
	public void updateModelData(String key, boolean value, boolean isGlobal) {
		setModelData(key, value, true, isGlobal);
	}

	@Override
	public void updateModelData(String key, String value, boolean isGlobal) {
		setModelData(key, value, true, isGlobal);
	}

	@Override
	public void addGlobalKeys(String[] keys) {
		for (String key : keys) {
			globalKeys.add(key);
		}
	}

	/** Null when the key has no value. */
	public String getModelStringData(String key) {
		return store.getModelStringData(key);
	}

	public double getModelDoubleData(String key) {
		return store.getModelDoubleData(key);
	}

	public boolean getModelBooleanData(String key) {
		return store.getModelBooleanData(key);
	}

	public Object getModelDataAsType(String key) {
		return store.getModelDataAsType(key);
	}

	public String[] findModelStringKeys(String text) {
		return store.findModelStringKeys(text);
	}

	public String replaceWithModelStrings(String text) {
		return store.replaceWithModelStrings(text);
	}

	/**
	 * Fires (key, new value, old value). Listeners are held weakly, as on the server.
	 */
	public void addModelChangeListener(String key, ModelChangeListener listener) {
		store.addModelChangeListener(key, listener);
	}

	/**
	 * "Name" or "Name(value)", see Flags; Reconnect(ms) makes a lost session reconnect after ms.
	 */
	public void addFlag(String flag) {
		store.addFlag(flag);
	}

	@Override
	public void setLuaInterface(LuaInterface luaInterface) {
		this.luaInterface = luaInterface;
	}

	public LuaInterface getLuaInterface() {
		return luaInterface;
	}

	/**
	 * The game now runs at this URL (e.g. the server this device launched); the next reconnect
	 * goes there and getEmbeddedUrl hands it out.
	 */
	public void setLoadedUrl(String url) {
		this.urlDetails = parseUrl(url);
		this.embeddedUrl = url;
	}

	public String getEmbeddedUrl() {
		return embeddedUrl;
	}

	public Protocol getProtocol() {
		return urlDetails.getProtocol();
	}

	public String getGameName() {
		return urlDetails.getName();
	}

	public String getGameCode() {
		return getArg("g");
	}

	/** The id the server knows the design by: the game code, else the name. */
	public String getGameId() {
		String code = getGameCode();
		return code != null ? code : getGameName();
	}

	/** The u= URL: the design (H) or the web page (WN). */
	public String getGameUrl() {
		return getArg("u");
	}

	/** The game instance the server put this player in, e.g. "chess.Lobby". */
	public String getSessionId() {
		return getModelStringData("instanceId");
	}

	public boolean isAmITheHost() {
		return amITheHost;
	}

	public Project getProject() {
		return project;
	}

	public byte[] getKnownDesign() {
		return knownDesign;
	}

	public String getKnownDesignMd5() {
		return knownDesignMd5;
	}

	/**
	 * A design kept from an earlier play and its md5, handed over before connect: an S game sends
	 * the md5, and the server sends the design again only when its own differs.
	 */
	public void setKnownDesign(byte[] knownDesign, String knownDesignMd5) {
		this.knownDesign = knownDesign;
		this.knownDesignMd5 = knownDesignMd5;
	}
}
