/*
 * Subtype that Data's union builds for the "int32" XML element.
 */
package snap.data;

public class DataInt32 extends Data {
    private static final long serialVersionUID = 1L;
}
