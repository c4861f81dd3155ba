/*
 * Declares the operations that LuaInterface's environment getter and setter expose: downloads,
 * images, photos and QR codes, save and load, typed model data, audio, vibration, sensors,
 * analytics, screen orientation, app launching and a local server. Model data is read and written
 * by string key in three types, double, boolean and string, the same three types found on the
 * update methods of LuaInterface and ControlerModelInterface.
 */
package torrerix.model;

import org.luaj.vm2.LuaValue;

public interface GeneralInterface {
	void GetProfileImage(String playerId);
	void DownloadText(String url);

	void Close();

	void DownloadImage(String url, String fileName);

	void CloseTorreRix();

	void TakePhoto(String fileName);

	void SaveOnlineDataNow();

	void SetModelDataDouble(String key, double value);

	void SetModelDataBoolean(String key, boolean value);

	void SetModelDataString(String key, String value);

	double GetModelDataDouble(String key);

	String GetModelDataString(String key);
	
	String GetBase64OfImage(String fileName, String format);

	boolean GetModelDataBoolean(String key);

	String LoadImageFromBase64(String fileName, String base64);

	void Save(String data);
	String Load();

	/**
	 * This is the only method here that returns a luaj type. It hands implementers a LuaValue
	 * rather than a Java collection.
	 */
	LuaValue FindModelStringKeys(String prefix);

	void EditModelString(String key, String currentValue, String hint, String editType,
			int maxWords);

	void AddGlobalKeys(String[] keys);

	void SetOfflineMode();

	void ScanCode();
	
	String ReplaceWithModelStrings(String text);

	void SetLocalModelKeys(String[] keys, String dataSet);

	/**
	 * group is a boxed Boolean, so callers may pass null as well as true or false. The same
	 * holds for IsSaving's result and for getSharedData.
	 */
	void SetOnlineModelKeys(String[] keys, String dataSet, Boolean group);

	Boolean IsSaving();

	void LaunchApp(String url);

	void InterceptsBack();

	void SetAccelerometerModelOn(boolean on);

	void SetOrientationModelOn(boolean on);

	void SendAction(String key, String[] args);

	String PlayAudio(String fileName, double volume, double pan, boolean loop);

	void StopAudio(String soundName);

	String AdjustAudio(String soundName, double volume, double pan, boolean loop);

	
	void StartSystemAction(String key, String[] args);

	void Vibrate(double length);

	double GetSeconds();

	void GetCalculatedPlayerData(String type, String dataSet, String group, Boolean getSharedData);

	String CreateQRImage(String imageName, String data);

	void SetAnalyticsKey(String key);

	void SetAnalyticsPage(String page);

	void Repaint();

	void SetAnalyticsAction(String category, String action, String label);

	String LaunchServer();

	void StopServer();

	void SetPortrait();
	
	void SetLandscape();

	void StopSleep(boolean on);

	/**
	 * The return type is a plain Object, so callers must cast it to whatever the implementation
	 * builds.
	 */
	Object BuildExtendedComponent(String base, String[] parameters);

	double GetDpi();

	void TouchPassthrough(boolean on);

	void EndHostSession();

	void AddFlag(String flag);

	void LoadOnlineModelKeys(String dataSet, Boolean group);
}
