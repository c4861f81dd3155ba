/*
 * Subtype that Data's union builds for the "float64" XML element.
 */
package snap.data;

public class DataFloat64 extends Data {
    private static final long serialVersionUID = 1L;
}
