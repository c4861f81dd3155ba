/*
 * Gets the new and original value for a key, with one overload per value type.
 */
package torrerix.model;

public interface ModelChangeListener {
	void modelChanged(String key, Boolean newValue, Boolean originalValue);
	void modelChanged(String key, String newValue, String originalValue);
	void modelChanged(String key, Double newValue, Double originalValue);
}
