/*
 * Subtype that Data's union builds for the "string" XML element.
 */
package snap.data;

public class DataString extends Data {
    private static final long serialVersionUID = 1L;
}
