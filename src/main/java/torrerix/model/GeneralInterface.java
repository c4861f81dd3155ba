package torrerix.model;

import org.luaj.vm2.LuaValue;

/**
 * Operations the host exposes to scripts. FindModelStringKeys returns a LuaJ value rather than a
 * Java collection.
 */
public interface GeneralInterface {
	void GetProfileImage(String playerId);
	void DownloadText(String url);

	void Close();

	void DownloadImage(String fileName, String url);

	void CloseTorreRix();

	void TakePhoto(String fileName);

	void SaveOnlineDataNow();

	/**
	 * Model data is kept in three typed families, double, boolean and String, and each has its own
	 * setter and getter.
	 */
	void SetModelDataDouble(String key, double value);

	void SetModelDataBoolean(String key, boolean value);

	void SetModelDataString(String key, String value);

	double GetModelDataDouble(String key);

	String GetModelDataString(String key);
	
	String GetBase64OfImage(String fileName, String format);

	boolean GetModelDataBoolean(String key);

	String LoadImageFromBase64(String base64, String fileName);

	void Save(String data);
	String Load();

	LuaValue FindModelStringKeys(String prefix);

	void EditModelString(String key, String hint, String toDisplay, String hint2,
			int i);

	void AddGlobalKeys(String[] keys);

	void SetOfflineMode();

	void ScanCode();
	
	String ReplaceWithModelStrings(String text);

	void SetLocalModelKeys(String[] keys, String db);

	/**
	 * pinProtected is a boxed Boolean, so callers may pass null as well as true or false. The same
	 * holds for IsSaving's result and for sourceIsNumber.
	 */
	void SetOnlineModelKeys(String[] keys, String pin, Boolean pinProtected);

	Boolean IsSaving();

	void LaunchApp(String type);

	void InterceptsBack();

	void SetAccelerometerModelOn(boolean b);

	void SetOrientationModelOn(boolean b);

	void SendAction(String key, String[] args);

	String PlayAudio(String fileName, double volume, double pan, boolean loop);

	void StopAudio(String soundName);

	String AdjustAudio(String soundName, double volume, double pan, boolean loop);

	
	void StartSystemAction(String key, String[] args);

	void Vibrate(double length);

	double GetSeconds();

	void GetCalculatedPlayerData(String progressField, String sourceField, String type, Boolean sourceIsNumber);

	String CreateQRImage(String contents, String path);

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
	 * Returns a plain Object, so callers must cast it to the type they expect.
	 */
	Object BuildExtendedComponent(String string, String[] data);

	double GetDpi();

	void TouchPassthrough(boolean b);

	void EndHostSession();

	void AddFlag(String flag);

	void LoadOnlineModelKeys(String pin, Boolean pinProtected);
}
