/*
 * Entry points into the Lua runtime. It compiles scripts and takes press, release and back input,
 * layout bounds and painting through a GraphicsInterface. It also takes model updates in three
 * value types and completion callbacks for downloads, photos, scans, leaderboards and loaded data.
 * A getter and setter pair holds the GeneralInterface that the scripts use to reach their
 * environment.
 */
package torrerix.model;

import java.util.List;

import torrerix.design.beans.ComponentType;

public interface LuaInterface {
	void startLuaFullCompile();
	void compileLuaScript(String filename, String contents);
	void createServerGlobals();


	void pressed(String key, int x, int y );
	public void backPressed();
	void released(String key, int x, int y );
	void rePaint(GraphicsInterface gc);

	void setBounds(int x, int y, int w, int h);
	
	public void updateModel(String key, double value);
	public void updateModel(String key, boolean value);
	public void updateModel(String key, String value);

	void addGlobalKeys(String[] keys);

	void downloadCompleted(String identifier, String file);
	
	void close();

	void photoCompleted(String file, int w, int h);
	
	void localDataLoaded(String originalKey);

	void scanCompleted(String contents);

	void setCurrentPage( String pageName );

	void setArguments(List<String> arguments);

	GeneralInterface getLuaToEnvionmentInterface();

	void setLuaToEnvionmentInterface(GeneralInterface luaToEnvironmentInterface);

	void onlineDataLoaded(String mapKey);

	void leaderboardLoaded(String type, String forID, Object data);

	void topVotesLoaded(String type, String lastID, Object data);

	List<ComponentType> getKnownComponentTypes();
}
