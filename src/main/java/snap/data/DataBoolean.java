/*
 * Subtype that Data's union builds for the "bool" XML element.
 */
package snap.data;

public class DataBoolean extends Data {
    private static final long serialVersionUID = 1L;
}
