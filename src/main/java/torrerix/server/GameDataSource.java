/*
 * Looks up loaded game data for a game id.
 */
package torrerix.server;

import torrerix.server.instance.GameData;

public interface GameDataSource {
    
    public GameData getGameData(final String gameId);
}
