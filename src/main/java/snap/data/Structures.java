/*
 * Root element of a document of type definitions: the required nameId and namespace attributes
 * frame a flat list of top-level definitions. Only three kinds may appear here, fewer than a
 * Structure accepts for its fields.
 */
package snap.data;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;

@Element(name = "structures")
public final class Structures implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Here the entry named volitile yields a StructureVolatile, while Data and Structure map that
     * class to the name structv.
     */
    @ElementListUnion(value = { @ElementList(inline = true, entry = "struct", type = Structure.class, required = false),
            @ElementList(inline = true, entry = "enum", type = Enum.class, required = false),
            @ElementList(inline = true, entry = "volitile", type = StructureVolatile.class, required = false) })
    private List<Data> structures;

    @Attribute(name = "nameId", required = true, empty = "")
    private String nameId;

    @Attribute(name = "namespace", required = true, empty = "")
    private String nameSpace;

    public List<Data> getStructures() {
        return structures;
    }

    public void setStructures(List<Data> structures) {
        this.structures = structures;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }
}
