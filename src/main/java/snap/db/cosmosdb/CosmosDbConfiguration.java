/*
 * Declares a named configuration store with setting, plain reading, and reading that reports the
 * value to a listener callback.
 */
package snap.db.cosmosdb;

public interface CosmosDbConfiguration {

	public interface ConfigurationValueListener {

		/**
		 * Called with the configuration name, its value and the store that supplied it.
		 */
		public void value(String configurationName, String configurationValue, CosmosDbConfiguration database);

	}

	public void setValue(String name, String value);

	public String getValue(String name, String processValue);

	public void getValueSynchronized(String name, String processValue, ConfigurationValueListener configurationValueListener);
}
