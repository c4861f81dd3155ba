/*
 * Subtype that Data's union builds for the "float32" XML element.
 */
package snap.data;

public class DataFloat32 extends Data {
    private static final long serialVersionUID = 1L;
}
