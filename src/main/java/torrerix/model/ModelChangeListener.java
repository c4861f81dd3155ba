package torrerix.model;

/**
 * Old and new values are boxed, so either one may be null.
 */
public interface ModelChangeListener {
	void modelChanged(String key, Boolean originalValue, Boolean newValue);
	void modelChanged(String key, String originalValue, String newValue);
	void modelChanged(String key, Double originalValue, Double newValue);
}
