/*
 * Subtype that Data's union builds for the "int16" XML element.
 */
package snap.data;

public class DataInt16 extends Data {
    private static final long serialVersionUID = 1L;
}
