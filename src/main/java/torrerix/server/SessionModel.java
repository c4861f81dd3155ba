/*
 * Holds one connection's state: the PlayerInstance built from its MINA session, plus the chosen
 * game's id, name, design bytes, MD5 and parsed Project. The handler stores it as a session
 * attribute, and keyed values come from the player's model.
 */
package torrerix.server;

import java.io.IOException;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import torrerix.design.Project;
import torrerix.server.instance.PlayerInstance;

public class SessionModel {

    private static final Logger log = LoggerFactory.getLogger(SessionModel.class);

    private byte[] designBytes;
    private String designMd5;
    private String gameId;
    private String gameName;
    private Project project;
    private PlayerInstance playerInstance;

    public SessionModel(IoSession ioSession) {
        playerInstance = new PlayerInstance(ioSession);
    }

    /**
     * Casts the player-model value to whatever type the caller expects, so a wrong type only fails
     * where the result is used.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(String key) {
        Object value = playerInstance.getPlayerModel().get(key);
        return (T) value;
    }

    public PlayerInstance getPlayerInstance() {
        return playerInstance;
    }

    public void setPlayerInstance(PlayerInstance playerInstance) {
        this.playerInstance = playerInstance;
    }

    public IoSession getIoSession() {
        return playerInstance.getIoSession();
    }

    public byte[] getDesignBytes() {
        return designBytes;
    }

    /**
     * Parses the bytes into a new Project at once. If load throws, the error is logged and the new
     * Project is kept anyway, so getProject returns it even though loading failed.
     */
    public void setDesignBytes(byte[] designBytes) {
        this.designBytes = designBytes;
        project = new Project(designBytes);
        try {
            project.load();
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }

    public String getDesignMd5() {
        return designMd5;
    }

    public void setDesignMd5(String designMd5) {
        this.designMd5 = designMd5;
    }

    public Project getProject() {
        return project;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }
}
