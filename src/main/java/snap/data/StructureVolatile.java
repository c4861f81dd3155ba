package snap.data;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * A structure kept in several versions so that older serialized data can still be read. Uses the
 * "structv" name of the Data union ("volitile" at top level, see Structures).
 */
@Element(name = "structv")
public class StructureVolatile extends Data {
    private static final long serialVersionUID = 1L;

    @Attribute(required = false)
    private String base;

    /**
     * The versions as inline struct elements, oldest first; the last one is the current class.
     * Null when no version is given.
     */
    @ElementList(inline = true, entry = "struct", required = false)
    private List<Structure> structures;

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public List<Structure> getStructures() {
        return structures;
    }

    public void setStructures(List<Structure> structures) {
        this.structures = structures;
    }
}
