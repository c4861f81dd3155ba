/*
 * Subtype that Data's union builds for the "time" XML element.
 */
package snap.data;

public class DataTime extends Data {
    private static final long serialVersionUID = 1L;
}
