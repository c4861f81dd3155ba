/*
 * Subtype that Data's union builds for the "int8" XML element.
 */
package snap.data;

public class DataInt8 extends Data {
    private static final long serialVersionUID = 1L;
}
