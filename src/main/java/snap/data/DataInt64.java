/*
 * Subtype that Data's union builds for the "int64" XML element.
 */
package snap.data;

public class DataInt64 extends Data {
    private static final long serialVersionUID = 1L;
}
