/*
 * Holds the thread count handed to GameManager when the handler is built; it defaults to 10 unless
 * set beforehand.
 */
package torrerix.server;

import java.io.Serializable;

/**
 * Server tuning settings passed to TorreRixLuaHandler.
 */
public class LuaHandlerConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private int gameManagerThreads = 10;

    public int getGameManagerThreads() {
        return gameManagerThreads;
    }

    public void setGameManagerThreads(int gameManagerThreads) {
        this.gameManagerThreads = gameManagerThreads;
    }

}
