/*
 * Subtype that Data's union builds for the "datetime" XML element.
 */
package snap.data;

public class DataDateTime extends Data {
    private static final long serialVersionUID = 1L;
}
