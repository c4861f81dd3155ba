/*
 * Takes model updates keyed by string, as double, boolean or string, each flagged global or not,
 * and is given a LuaInterface.
 */
package torrerix.model;

public interface ControlerModelInterface {
	void setLuaInterface( LuaInterface luaInterface );	
	void addGlobalKeys(String[] keys);
	
	public void updateModelData(String key, double value, boolean isGlobal);
	public void updateModelData(String key, boolean value, boolean isGlobal);
	public void updateModelData(String key, String value, boolean isGlobal);
	
}
