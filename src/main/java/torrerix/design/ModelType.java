/*
 * Maps a value to a model type; any value that is not a Boolean or Double, null included, becomes
 * TypeString.
 */
package torrerix.design;

public enum ModelType {
	TypeString, TypeDouble, TypeBoolean;

	public static ModelType getModelType(Object obj) {
		if (obj instanceof Boolean) {
			return TypeBoolean;
		} else if (obj instanceof Double) {
			return TypeDouble;
		}
		return TypeString;
	}
}
