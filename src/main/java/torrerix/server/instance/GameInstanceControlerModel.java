/*
 * Runs the server side of one game instance: a shared key/value model stored as text with a
 * recorded type per key, the connected players, the compiled Lua scripts and a background sender.
 * Every model write, whether from a script, a joining player or other code, goes through
 * setModelData. That method stores public keys, pushes the typed value into Lua and into each
 * player's copy, queues an update message and calls the registered listeners. Messages are queued
 * as text, and a daemon thread delivers them in order to one player or to the current player list.
 * setLuaInterface must be called to compile the scripts and hand the stored keys to Lua; the
 * instance closes itself when the last player leaves or a send fails.
 */
package torrerix.server.instance;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.luaj.vm2.LuaValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import torrerix.comms.message.DesignMessage;
import torrerix.comms.message.Message;
import torrerix.comms.message.UpdateModelMessage;
import torrerix.design.ModelType;
import torrerix.design.ProjectScriptFile;
import torrerix.model.ControlerModelInterface;
import torrerix.model.GeneralInterface;
import torrerix.model.LuaInterface;
import torrerix.model.ModelChangeListener;
import torrerix.utils.GsonUtils;

public class GameInstanceControlerModel implements ControlerModelInterface
{
  private static final Logger log = LoggerFactory.getLogger(GameInstanceControlerModel.class);

  /**
   * Serializes outgoing messages; sendMessage prefixes the JSON with the message class's simple
   * name and a "|".
   */
  static final Gson gson = GsonUtils.createGsonBuilder()
    .create();

  /**
   * Keys that playerAdded never copies to a joining player; the constructor stores SERVER.
   */
  private static final Set<String> privateModelData = new HashSet<>(Arrays.asList("SERVER"));

  private LuaInterface luaInterface;
  /**
   * Public model values as text, keyed by model key; a null value is never stored, because
   * setModelData removes the key instead.
   */
  private Map<String, String> modelData = new HashMap<>();
  /**
   * Type recorded with each stored key, used to parse the text back into a Boolean, Double or
   * String.
   */
  private Map<String, ModelType> modelDataTypes = new HashMap<>();
  private String[] allModelKeys = new String[0];
  /**
   * Listeners per key, held weakly so registering here doesn't keep a listener alive; cleared
   * references stay in the lists and are skipped.
   */
  private Map<String, List<WeakReference<ModelChangeListener>>> listeners = new HashMap<>();
  /**
   * Shared with SendingThread: sendMessage adds to it and the thread takes from it in order.
   */
  private BlockingQueue<MessageDelivery> sendQueue = new LinkedBlockingQueue<>();
  /**
   * Flags from addFlag: the name maps to the text inside its parentheses, or to null for a bare
   * flag.
   */
  private Map<String, String> flags = new HashMap<>();

  /**
   * Synchronized so lookups by the sending thread can run alongside joins and leaves; loops over
   * its values lock the map itself.
   */
  private Map<String, PlayerInstance> players = Collections.synchronizedMap(new HashMap<>());

  /**
   * Cleared by close; SendingThread checks it on each pass and exits once it is false.
   */
  private boolean running = true;
  private long startMillis;
  private List<ProjectScriptFile> scripts;
  private String instanceId;

  private SendingThread sendingThread;

  /**
   * Sorted snapshot of player ids used for broadcasts; it is null until rebuildPlayersGlobalModel
   * first runs, so a broadcast queued before then reaches no one.
   */
  private String[] currentPlayers;

  /**
   * SERVER is stored with send false while Lua is not yet attached, so setLuaInterface pushes it
   * to Lua later and playerAdded never forwards it.
   */
  public GameInstanceControlerModel(String instanceId, List<ProjectScriptFile> scripts)
  {
    // Base time for the elapsed seconds that GetSeconds reports to scripts.
    this.startMillis = System.currentTimeMillis();
    this.scripts = scripts;
    this.instanceId = instanceId;

    // Create, start and setDeamon of the sending thread
    this.sendingThread = new SendingThread(this.sendQueue);
    // Daemon, so the sender alone does not keep the JVM running.
    this.sendingThread.setDaemon(true);
    this.sendingThread.start();

    // Update with some simple data
    updateModelData("SERVER", true, false);
  }

  public Set<String> getFlags() 
  {
    return this.flags.keySet();
  }
  
  /**
  * Returns the integer value or zero
  */
  public int getFlagInteger(String name) 
  {
     // A flag added as "level(3)" gives 3. A bare "level" stores null and gives 0, and
     // "level(high)" logs an error and also gives 0.
     String value = this.flags.get(name);
     if (value != null) 
     {
       try { return Integer.parseInt(value); } 
       catch (NumberFormatException e) 
       {
         log.error("Number format excaption getting flag '"+name+"' from flags value was '"+value+"'");
       }
     }
     return 0;
  }
  
  /**
   * Splits "name(value)" at the first "(" and drops the final character, so "speed(2)" stores
   * speed → "2". A name with "(" but no closing ")" is logged and ignored. A repeated name keeps
   * its first value: "speed(2)" then "speed(5)" leaves "2".
   */
  public void addFlag(String name) 
  {
     String value = null;
     int index = name.indexOf("(");
     if (index != -1) 
     {
       if (!name.endsWith(")")) { log.error("Unable to preocess flag '"+name+"' as it does not have a closing )"); return; }
       value = name.substring(index+1, name.length()-1);
       name = name.substring(0, index);
     }
     
     if (this.flags.containsKey(name)) 
     {
       log.warn("Unable to add flag as it is a duplicate. '"+name +"' using first flags value.");
     } else this.flags.put(name, value);
  }
  
  public String getInstanceId()
  {
    return this.instanceId;
  }

  /**
   * The stored keys: a snapshot that is replaced, not changed, when a key is added or removed.
   */
  public String[] getModelKeys()
  {
    return this.allModelKeys;
  }

  /**
   * Builds the "players" model key from the sorted ids, so ids b and a become "a,b". It also
   * replaces currentPlayers, so the sender broadcasts to the new set; it runs after every join and
   * leave.
   */
  public void rebuildPlayersGlobalModel()
  {
    this.currentPlayers = this.players.keySet().toArray(new String[this.players.size()]);
    Arrays.sort(this.currentPlayers);

    StringBuffer sb = new StringBuffer();
    for (String id : this.currentPlayers)
    {
      if (sb.length() > 0)
        sb.append(",");
      sb.append(id);
    }

    // Update global/sync model
    updateModelData("players", sb.toString(), true);
  }

  /**
   * Any failure, including a URL that toRemoteURL rejects, is logged and gives null instead of an
   * exception.
   */
  public static BufferedImage readImageFromURL(String requestURL) throws IOException
  {
    BufferedImage value;
    try
    {
      value = ImageIO.read(toRemoteURL(requestURL));
    } catch (Exception e)
    {
      log.error(e.getMessage(), e);
      value = null;
    }

    return value;
  }

  /**
   * Reads the whole body as UTF-8. The \A delimiter matches only at the start of input, so the
   * first token is the entire stream, and an empty body returns "". URL and connection errors
   * propagate to the caller.
   */
  public static String readStringFromURL(String requestURL) throws IOException
  {
    try (Scanner scanner = new Scanner(toRemoteURL(requestURL).openStream(), StandardCharsets.UTF_8.toString()))
    {
      scanner.useDelimiter("\\A");
      return scanner.hasNext() ? scanner.next() : "";
    }
  }

  private static URL toRemoteURL(String requestURL) throws IOException
  {
    URL url = new URL(requestURL);
    String protocol = url.getProtocol();
    if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol))
      throw new IOException("Unsupported URL scheme '" + protocol + "'");
    String host = url.getHost();
    if (host == null || host.isEmpty())
      throw new IOException("URL has no host '" + requestURL + "'");
    for (InetAddress address : InetAddress.getAllByName(host))
    {
      if (address.isLoopbackAddress() || address.isAnyLocalAddress() || address.isLinkLocalAddress() || address.isSiteLocalAddress())
        throw new IOException("URL host is not reachable for downloads '" + host + "'");
    }
    return url;
  }

  /**
   * Server globals and the environment interface are installed before the full compile starts, and
   * then each script is compiled in list order. Scripts reach this model only through the
   * GeneralInterface given here.
   */
  private void compileScriptsNow()
  {
    this.luaInterface.createServerGlobals();
    this.luaInterface.setLuaToEnvionmentInterface(new GeneralInterface()
    {

      @Override
      public Boolean IsSaving()
      {
        return false;
      }

      @Override
      public void DownloadText(final String requestURL)
      {
        new Thread()
        {
          public void run()
          {
            String value;
            try
            {
              value = readStringFromURL(requestURL);
            } catch (IOException e)
            {
              log.error(e.getMessage(), e);
              value = null;
            }

            luaInterface.downloadCompleted(requestURL, value);

          }
        }.start();
      }

      @Override
      public void DownloadImage(String requestURL, String key)
      {
        luaInterface.downloadCompleted(requestURL, null);
      }

      @Override
      public void SetModelDataBoolean(String key, boolean value)
      {
        updateModelData(key, value, true);
      }

      @Override
      public void SetModelDataDouble(String key, double value)
      {
        updateModelData(key, value, true);
      }

      @Override
      public void SetModelDataString(String key, String value)
      {
        updateModelData(key, value, true);
      }

      @Override
      public boolean GetModelDataBoolean(String key)
      {
        Boolean b = getModelBooleanData(key);
        return b == null ? false : b;
      }

      @Override
      public double GetModelDataDouble(String key)
      {
        Double d = getModelDoubleData(key);
        return d == null ? 0.0d : d;
      }

      @Override
      public String GetModelDataString(String key)
      {
        return getModelStringData(key);
      }

      @Override
      public double GetSeconds()
      {
        // Elapsed time since construction in seconds; for example, 2500 ms gives 2.5.
        double d = System.currentTimeMillis() - GameInstanceControlerModel.this.startMillis;
        return d / 1000;
      }

      @Override
      public String ReplaceWithModelStrings(String data)
      {
        return GameInstanceControlerModel.this.replaceWithModelStrings(data);
      }

      @Override
      public void AddGlobalKeys(String[] keys)
      {
        GameInstanceControlerModel.this.addGlobalKeys(keys);
      }

      @Override
      public LuaValue FindModelStringKeys(String data)
      {
        String[] keys = GameInstanceControlerModel.this.findModelStringKeys(data);
        LuaValue[] values = new LuaValue[keys.length];
        for (int count = 0; count < keys.length; count++)
        {
          values[count] = LuaValue.valueOf(keys[count]);
        }
        return LuaValue.listOf(values);
      }

      @Override
      public void AddFlag(String flag)
      {
        GameInstanceControlerModel.this.addFlag(flag);
      }

      @Override
      public void Repaint()
      {}

      @Override
      public String GetBase64OfImage(String key, String image)
      {
        return null;
      }

      @Override
      public String LoadImageFromBase64(String key, String base64)
      {
        return null;
      }

      @Override
      public double GetDpi()
      {
        return 160d;
      }

      @Override
      public void SetAnalyticsPage(String pageURL)
      {}

      @Override
      public void SetAnalyticsKey(String key)
      {}

      @Override
      public void TakePhoto(String key)
      {}

      @Override
      public void GetProfileImage(String key)
      {}

      @Override
      public void LoadOnlineModelKeys(String dataSet, Boolean group)
      {}

      @Override
      public void CloseTorreRix()
      {}

      @Override
      public void Close()
      {}

      @Override
      public void EndHostSession()
      {}

      @Override
      public String LaunchServer()
      {
        return null;
      }

      @Override
      public void StopServer()
      {}

      @Override
      public String Load()
      {
        return null;
      }

      @Override
      public void Save(String jsonText)
      {}

      @Override
      public Object BuildExtendedComponent(String name, String[] param)
      {
        return null;
      }

      @Override
      public String PlayAudio(String key, double volume, double pan, boolean repeat)
      {
        return null;
      }

      @Override
      public void StopAudio(String key)
      {}

      @Override
      public String AdjustAudio(String key, double volume, double pan, boolean loop)
      {
        return null;
      }

      @Override
      public void LaunchApp(String uri)
      {}

      @Override
      public void SendAction(String actionData, String extraData[])
      {}

      @Override
      public void StartSystemAction(String action, String[] params)
      {}

      @Override
      public void ScanCode()
      {}

      @Override
      public String CreateQRImage(String key, String data)
      {
        return null;
      }

      @Override
      public void InterceptsBack()
      {}

      @Override
      public void SetAnalyticsAction(String category, String action, String data)
      {}

      @Override
      public void SetLandscape()
      {}

      @Override
      public void SetPortrait()
      {}

      @Override
      public void GetCalculatedPlayerData(final String type, final String dataSet, final String group, final Boolean getSharedData)
      {}

      @Override
      public void SetLocalModelKeys(String[] names, String dataSet)
      {}

      @Override
      public void SetOnlineModelKeys(String[] names, String dataSet, Boolean group)
      {}

      @Override
      public void SaveOnlineDataNow()
      {}

      @Override
      public void SetOrientationModelOn(boolean flag)
      {}

      @Override
      public void SetAccelerometerModelOn(boolean flag)
      {}

      @Override
      public void StopSleep(boolean flag)
      {}

      @Override
      public void Vibrate(double ms)
      {}

      @Override
      public void TouchPassthrough(boolean state)
      {}

      @Override
      public void EditModelString(String key, String currentValue, String hint, String editType, final int maxWords)
      {}

      @Override
      public void SetOfflineMode()
      {}
    });
    this.luaInterface.startLuaFullCompile();
    for (ProjectScriptFile scriptFile : this.scripts)
    {
      this.luaInterface.compileLuaScript(scriptFile.getName(), new String(scriptFile.getData()));
    }
  }

  /**
   * Brings a joining player up to date in three steps. First, stored public keys are sent to that
   * player alone and copied into its model. Next, its own keys marked global are published to the
   * other players. Finally, its name, state and loaded keys are set and the player list is
   * rebuilt.
   */
  public void playerAdded(PlayerInstance playerInstance)
  {
    this.players.put(playerInstance.getId(), playerInstance);

    // Send all current data to players 
    System.out.println("All model keys length[" + allModelKeys.length + "]");
    for (String key : this.allModelKeys)
    {
      if (privateModelData.contains(key)) // Skip private server keys
        continue;

      String valueAsString = modelData.get(key);
      Object value = valueAsString;
      // allModelKeys is a snapshot, so a key removed since the snapshot was taken reads null here
      // and is skipped.
      if (value != null)
      {
        try
        {
          ModelType modelType = modelDataTypes.get(key);

          // Send a string to the player
          sendMessage(playerInstance.getId(), new UpdateModelMessage(true, key, modelType, valueAsString), null);

          // No lock is held around updateModel: it takes the Lua model table's lock, and a script
          // writing the model holds that lock while it calls back into setModelData.
          {
            // Convert to the typed value stored for the player
            if (this.luaInterface != null)
            {
              // The stored text is parsed back by its recorded type; with no Lua attached, the
              // player's copy receives null.
              switch (modelType)
              {
              case TypeBoolean:
              {
                value = Boolean.parseBoolean(valueAsString);
                this.luaInterface.updateModel(key, (Boolean)value);
              }
                break;

              case TypeDouble:
              {
                value = Double.parseDouble(valueAsString);
                this.luaInterface.updateModel(key, (Double)value);
              }
                break;

              case TypeString:
              {
                this.luaInterface.updateModel(key, (String)value);
              }
                break;

              default:
              {
                value = null;
              }
              }
            } else
              value = null;
          }

          playerInstance.putValue(true, key, value, false);
        } catch (IOException e)
        {
          log.error(e.getMessage(), e);
          // A failure here drops only this player's connection, not the instance.
          playerInstance.getIoSession().closeNow();
        }
      }
    }

    Set<String> globalModelKeys = playerInstance.getGlobalModelKeys();
    // Send all the player sync data
    Map<String, Object> playerModel = playerInstance.getPlayerModel();
    synchronized (playerModel)
    {
      for (String key : playerModel.keySet())
      {
        // Only keys the server doesn't already hold are published, and only if the player lists
        // them among its global keys. Passing the player's id as the player to skip keeps the
        // broadcast from echoing back to it.
        if (!this.modelData.containsKey(key))
        {
          boolean sendToEveryone = globalModelKeys.contains(key);
          Object value = playerModel.get(key);
          ModelType modelType = value instanceof Boolean ? ModelType.TypeBoolean : value instanceof Double ? ModelType.TypeDouble : ModelType.TypeString;

          if (sendToEveryone)
          {
            System.out.println("Update instance global data " + key + '=' + value);
            setModelData(key, value.toString(), modelType, true, playerInstance.getId());
          }
        }
      }
    }
    // These keys begin with "player.", not a player id, so unless a player's id is literally
    // "player" they are stored publicly and broadcast to everyone.
    updateModelData("player." + playerInstance.getId() + ".name", (String) playerInstance.getPlayerModel().get("name"), true);
    updateModelData("player." + playerInstance.getId() + ".state", "Active", true);
    updateModelData("player." + playerInstance.getId() + ".loaded", 1.0d, true);

    rebuildPlayersGlobalModel();
  }

  /**
   * The player list is rebuilt first, so the null updates below go only to the remaining players;
   * setting a key to null removes it. When no players remain, the instance closes itself.
   */
  public void playerRemoved(String playerId)
  {
    this.players.remove(playerId);
    rebuildPlayersGlobalModel();
    updateModelData("player." + playerId + ".name", null, true);
    updateModelData("player." + playerId + ".state", null, true);
    updateModelData("player." + playerId + ".loaded", null, true);
    if (this.players.size() == 0)
    {
      System.out.println("Closing '" + this.instanceId + "' as there are no players");
      close();
    }
  }

  @Override
  public void updateModelData(String key, boolean value, boolean send)
  {
    // Values are stored as text: true becomes "true" and 2 becomes "2.0". These three-argument
    // forms skip no player.
    setModelData(key, Boolean.toString(value), ModelType.TypeBoolean, send, null);
  }

  @Override
  public void updateModelData(String key, double value, boolean send)
  {
    setModelData(key, Double.toString(value), ModelType.TypeDouble, send, null);
  }

  @Override
  public void updateModelData(String key, String value, boolean send)
  {
    setModelData(key, value, ModelType.TypeString, send, null);
  }

  public void updateModelData(String key, boolean value, boolean send, String skipPlayerId)
  {
    // The broadcast leaves out skipPlayerId; it has no effect when the key belongs to a player.
    setModelData(key, Boolean.toString(value), ModelType.TypeBoolean, send, skipPlayerId);
  }

  public void updateModelData(String key, double value, boolean send, String skipPlayerId)
  {
    setModelData(key, Double.toString(value), ModelType.TypeDouble, send, skipPlayerId);
  }

  public void updateModelData(String key, String value, boolean send, String skipPlayerId)
  {
    setModelData(key, value, ModelType.TypeString, send, skipPlayerId);
  }

  /**
   * A key belongs to a player when the text before its first dot is a connected player's id.
   * "p7.score" with p7 connected gives p7, while "score", or "p9.score" with no p9 connected,
   * gives null.
   */
  private String getPlayerIdFromModelKey(String key)
  {
    String playerId;
    int index = key.indexOf(".");
    if (index != -1)
    {
      playerId = key.substring(0, index);
      if (!this.players.containsKey(playerId))
        playerId = null;
    } else playerId = null;

    // Return playerID
    return this.players.containsKey(playerId) ? playerId : null;
  }

  /**
  * If targetPlayerId is null then the message is sent to all players on the server
  * If the targetPlayerId is null and the playerIdtoSkip is not null then the message
  * will be sent to all players except for playerIdToSkip.
  * IF targetPlayerId is not null then the playerIdToSkip is ignored
  */
  private void sendMessage(String targetPlayerId, Message message, String playerIdToSkip) throws IOException
  {
    // Only queues the message, so the caller never blocks on a network write; DesignMessage bodies
    // are left out of the console echo.
    String jsonString = message.getClass().getSimpleName() + "|" + gson.toJson(message);
    if (message instanceof DesignMessage)
      System.out.println("S>DesignMessage|...");
    else
      System.out.println("S>" + jsonString);
    this.sendQueue.add(new MessageDelivery(targetPlayerId, jsonString, playerIdToSkip));
  }

  /**
   * Does nothing when the stored text already equals newValue, so repeated writes neither resend
   * nor notify. Keys that belong to a player are sent only to that player and never stored in
   * modelData. Other keys are stored, or removed when newValue is null.
   */
  private void setModelData(String key, String newValue, ModelType type, boolean send, String skipPlayerId)
  {
    boolean change = false;
    if (this.modelData.containsKey(key))
    {
      String oldData = this.modelData.get(key);
      if (oldData != null)
        change = !oldData.equals(newValue);
      else
        change = newValue == null;
    } else
      change = true; // The key was not found
    if (change)
    {
      String playerId = getPlayerIdFromModelKey(key);

      if (send)
      {
        try
        {
          // If there is a playerId then it will (eventually) send only to that player
          // if there is no playerId then it will be sent to all players
          sendMessage(playerId, new UpdateModelMessage(playerId == null, key, type, newValue), skipPlayerId);
        } catch (IOException e)
        {
          log.error(e.getMessage(), e);
        }
      }

      // Keep the previous value for the listeners
      String oldDataString = this.modelData.get(key);

      // Update model keys 
      if (playerId == null)
      {
        // allModelKeys is rebuilt only when the key count changes, that is, on an add or a
        // removal; changing an existing value keeps the same snapshot.
        int size = this.modelData.size();
        if (newValue == null)
        {
          this.modelData.remove(key);
        } else
        {
          this.modelData.put(key, newValue);
          this.modelDataTypes.put(key, type);
        }
        if (size != this.modelData.size())
        {
          synchronized (this.modelData)
          {
            this.allModelKeys = this.modelData.keySet().toArray(new String[this.modelData.keySet().size()]);
          }
        }
      }

      Object setvalue;

      // Lock-free for the same reason as in playerAdded.
      {
        if (this.luaInterface != null)
        {
          // Lua and the player copies receive the parsed value; for example, "2.0" with TypeDouble
          // becomes the Double 2.0.
          switch (type)
          {
          case TypeBoolean:
          {
            setvalue = Boolean.parseBoolean(newValue);
            this.luaInterface.updateModel(key, (Boolean)setvalue);
          }
            break;

          case TypeDouble:
          {
            setvalue = Double.parseDouble(newValue);
            this.luaInterface.updateModel(key, (Double)setvalue);
          }
            break;

          case TypeString:
          {
            setvalue = newValue;
            this.luaInterface.updateModel(key, (String)setvalue);
          }
            break;

          default:
          {
            setvalue = null;
          }
          }
        } else
          setvalue = null;
      }

      synchronized (this.players) // Ensure no changes
      {
        // The owner of a player key is skipped here. Public keys (playerId null) reach every
        // player's copy, including the one named by skipPlayerId.
        for (PlayerInstance player : this.players.values())
          if (!player.getId().equals(playerId))
            player.putValue((playerId == null), key, setvalue, false);
      }

      // Call the listeners
      if (this.listeners.containsKey(key))
      {
        // Listeners receive the parsed new and old values; the old value is null when nothing was
        // stored under the key before.
        for (WeakReference<ModelChangeListener> reference : this.listeners.get(key))
        {
          if (reference.get() != null)
          {
            switch (type)
            {
            case TypeBoolean:
              reference.get().modelChanged(key, Boolean.parseBoolean(newValue), oldDataString == null ? null : Boolean.parseBoolean(oldDataString));
              break;
            case TypeDouble:
              reference.get().modelChanged(key, Double.parseDouble(newValue), oldDataString == null ? null : Double.parseDouble(oldDataString));
              break;
            case TypeString:
              reference.get().modelChanged(key, newValue, oldDataString);
              break;
            }
          }
        }
      }
    }
  }

  /**
   * Registers a listener at most once per key, compared by identity. Only a weak reference is
   * kept, so the caller must hold the listener for it to keep being called.
   */
  public void addModelChangeListener(String key, ModelChangeListener listener)
  {
    List<WeakReference<ModelChangeListener>> list = this.listeners.get(key);
    if (list == null)
      this.listeners.put(key, list = new ArrayList<>());
    boolean found = false;
    for (WeakReference<ModelChangeListener> l : list)
      if (l.get() == listener)
        found = true;
    if (!found)
      list.add(new WeakReference<>(listener));
  }

  /**
   * Does nothing in this model; global keys are not tracked here.
   */
  @Override
  public void addGlobalKeys(String[] keys)
  {}

  /**
   * Clears matching references in every key's list instead of removing them; cleared entries are
   * skipped when listeners are called.
   */
  public void removedModelChangeListener(ModelChangeListener listener)
  {
    for (List<WeakReference<ModelChangeListener>> list : this.listeners.values())
    {
      for (WeakReference<ModelChangeListener> ref : list)
        if (ref.get() == listener)
          ref.clear();
    }
  }

  /**
   * The scripts are compiled before the stored keys are pushed, so the keys land in Lua after the
   * server globals exist. Afterwards serverInstanceId is stored and broadcast.
   */
  @Override
  public void setLuaInterface(LuaInterface luaInterface)
  {
    this.luaInterface = luaInterface;
    compileScriptsNow();
    // Keys stored before Lua was attached, such as SERVER, are handed to the new model table.
    for (String key : this.allModelKeys)
    {
      Object value = getModelDataAsType(key);
      if (value instanceof Boolean)
        this.luaInterface.updateModel(key, (Boolean) value);
      else if (value instanceof Double)
        this.luaInterface.updateModel(key, (Double) value);
      else
        this.luaInterface.updateModel(key, (String) value);
    }

    updateModelData("serverInstanceId", this.instanceId, true);
  }

  /**
   * Replaces each ${key} marker with that key's stored text; for example, "Hi ${name}" with name
   * "Ann" gives "Hi Ann".
   */
  public String replaceWithModelStrings(String key)
  {
    return replaceWithModelStrings(key, 0, null);
  }

  /**
   * Returns the index of the } that closes the ${ at index, counting nested markers, or -1 if
   * there is none. For "${a${b}}" the first } is at 6, but a ${ at 3 lies before it, so the count
   * rises and the search moves on to the } at 7.
   */
  private int findEndMarker(String key, int index)
  {
    int end = index + 1;
    int count = 1;
    do
    {
      end = key.indexOf("}", end + 1);
      count--;
      while (end != -1)
      {
        // if we have another ${ enclosed here then count until not
        int next = index + 2;
        if (key.indexOf("${", next) == -1 || key.indexOf("${", next) >= end)
          break; // No enclosing ${}

        // Find nested ${
        count++;
        index = key.indexOf("${", next);
      }
    } while (end != -1 && count > 0);
    return end;
  }

  /**
   * A missing key gives 0; stored text that isn't numeric makes Double.parseDouble throw
   * NumberFormatException.
   */
  public double getModelDoubleData(String key)
  {
    String str = this.modelData.get(key);
    if (str == null)
      return 0;
    return Double.parseDouble(str);
  }

  public boolean getModelBooleanData(String key)
  {
    String str = this.modelData.get(key);
    if (str == null)
      return false;
    return Boolean.parseBoolean(str);
  }

  /**
   * Returns the value parsed by its recorded type, or null when no type is recorded for the key.
   */
  public Object getModelDataAsType(String key)
  {
    if (this.modelDataTypes.containsKey(key))
    {
      switch (this.modelDataTypes.get(key))
      {
      case TypeBoolean:
        return getModelBooleanData(key);
      case TypeString:
        return getModelStringData(key);
      case TypeDouble:
        return getModelDoubleData(key);
      }
    }
    return null; // Invalid/empty key
  }

  /**
   * Expands markers left to right and copies the text between them. Markers inside a key are
   * expanded first, up to 50 levels deep, so "${lbl${n}}" with n "2" reads the key lbl2. Text
   * after the key's last colon is a Formatter pattern in Locale.US, so "${pi:%.1f}" with pi
   * 3.14159 gives "3.1". A missing key prints "..." without a format and nothing with one. An
   * unclosed ${ and everything after it are copied unchanged.
   */
  public String replaceWithModelStrings(String key, int depth, Set<String> referenceKeys)
  {
    int index = key.indexOf("${");
    // At depth 50 or beyond, or when there is no marker, the text is returned unchanged.
    if (depth < 50 && index != -1)
    {
      StringBuffer sb = new StringBuffer();
      Formatter formatter = new Formatter(sb, Locale.US);
      int position = 0;
      while (position < key.length())
      {
        if (index == -1)
        {
          sb.append(key.substring(position));
          position = key.length();
        } else
        {
          // Index is good and can be used
          int end = findEndMarker(key, index);
          if (end == -1)
          {
            sb.append(key.substring(position));
            position = key.length();
          } else
          {
            String modelKey = key.substring(index + 2, end);
            if (position != index)
              sb.append(key.substring(position, index));
            String textFormat = null;

            if (modelKey.indexOf("${") != -1)
              modelKey = replaceWithModelStrings(modelKey, depth + 1, referenceKeys);

            // See if the string to replace also has format:
            if (modelKey.lastIndexOf(":") != -1)
            {
              // textFormat = C style formatter
              textFormat = modelKey.substring(modelKey.lastIndexOf(":") + 1);
              modelKey = modelKey.substring(0, modelKey.lastIndexOf(":"));
            }

            // Each key read is recorded after its format is cut off, including keys found in
            // nested markers.
            if (referenceKeys != null)
              referenceKeys.add(modelKey);

            if (textFormat != null)
            {
              try
              {
                Object obj = getModelDataAsType(modelKey);
                if (obj instanceof Boolean)
                  formatter.format(textFormat, (Boolean) obj);
                else if (obj instanceof Double)
                  formatter.format(textFormat, (Double) obj);
                else if (obj instanceof String)
                  formatter.format(textFormat, (String) obj);
              } catch (Exception e)
              {
                log.error("Unable to format '" + textFormat + "' for model.'" + modelKey + "'", e);
                // The exception message is written into the text in place of the value.
                sb.append(e.getMessage());
              }
            } else
            {
              String value = getModelStringData(modelKey);
              if (value != null)
                sb.append(value);
              else sb.append("...");
            }
            position = end + 1; // Continue after the closing }
          }
        }
        index = key.indexOf("${", position);
      }
      formatter.close();
      key = sb.toString();
    }
    return key;
  }

  public String getModelStringData(String key)
  {
    return this.modelData.get(key);
  }

  /**
   * Runs a full expansion only to collect the referenced keys and throws the expanded text away.
   */
  public String[] findModelStringKeys(String key)
  {
    Set<String> keys = new HashSet<>();
    replaceWithModelStrings(key, 0, keys);
    return keys.toArray(new String[keys.size()]);
  }

  public boolean isClosed()
  {
    return !this.running;
  }

  /**
   * Also called from the sending thread when a write fails. Clearing running stops that thread
   * within about one poll timeout.
   */
  public void close()
  {
    this.running = false;
    if (this.luaInterface != null)
      this.luaInterface.close();
    synchronized (this.players)
    {
      for (PlayerInstance pi : this.players.values())
      {
        pi.getIoSession().closeNow();
      }
    }
  }

  /**
   * The only consumer of sendQueue, so messages leave in queue order. A targeted message goes to
   * that player if it is still connected. Any other message goes to each id in the currentPlayers
   * snapshot except playerIdToSkip. Any write failure closes the whole instance.
   */
  private class SendingThread extends Thread
  {
    private BlockingQueue<MessageDelivery> sendQueue;

    private SendingThread(BlockingQueue<MessageDelivery> sendQueue)
    {
      this.sendQueue = sendQueue;
    }

    public void run()
    {
      try
      {
        while (GameInstanceControlerModel.this.running)
        {
          // Process the queue
          MessageDelivery md = this.sendQueue.poll(1000, TimeUnit.MILLISECONDS);
          // poll waits at most one second, so the loop rechecks running at least that often even
          // when idle.
          if (md != null)
          {
            if (md.targetPlayerId != null) // Target specified
            {
              PlayerInstance pi = GameInstanceControlerModel.this.players.get(md.targetPlayerId);
              if (pi != null)
              {
                try
                {
                  pi.getIoSession().write(md.message);
                } catch (Exception e)
                {
                  log.error(e.getMessage(), e);
                  GameInstanceControlerModel.this.close();
                }
              }
            } else // do all players except skip if not null
            {
              if (GameInstanceControlerModel.this.currentPlayers != null && GameInstanceControlerModel.this.currentPlayers.length >= 0)
              {
                for (String id : GameInstanceControlerModel.this.currentPlayers)
                {
                  PlayerInstance pi = GameInstanceControlerModel.this.players.get(id);
                  if (pi != null)
                  {
                    if (!pi.getId().equals(md.playerIdToSkip))
                      try
                      {
                        pi.getIoSession().write(md.message);
                      } catch (Exception e)
                      {
                        log.error(e.getMessage(), e);
                        GameInstanceControlerModel.this.close();
                      }

                  }
                }
              }
            }
          }
        }
      } catch (Exception e)
      {
        log.error(e.getMessage(), e);
        GameInstanceControlerModel.this.close();
      }

    }
  }

  /**
   * One queued send: the already-serialized text plus its target player, or the player to skip.
   */
  private class MessageDelivery
  {
    private String targetPlayerId;
    private String message;
    private String playerIdToSkip;

    public MessageDelivery(String targetPlayerId, String message, String playerIdToSkip)
    {
      this.targetPlayerId = targetPlayerId;
      this.message = message;
      this.playerIdToSkip = playerIdToSkip;
    }
  }
}
