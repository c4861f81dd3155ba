/*
 * Subtype that Data's union builds for the "date" XML element.
 */
package snap.data;

public class DataDate extends Data {
    private static final long serialVersionUID = 1L;
}
