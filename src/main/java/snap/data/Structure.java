/*
 * Describes a composite type whose fields are nested Data elements of any kind, including further
 * structs and maps, so definitions can nest to any depth. Optional type and base attributes and a
 * list of constructor elements sit alongside the fields. Every list and attribute here is
 * optional, so the getters can return null when the XML leaves them out.
 */
package snap.data;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;

@Element(name = "struct")
public class Structure extends Data {
    private static final long serialVersionUID = 1L;

    /**
     * Fields of every kind go into this single list; the entry name picks each item's class, using
     * the same names as the union on Data.
     */
    @ElementListUnion(value = { @ElementList(inline = true, entry = "string", type = DataString.class, required = false),
            @ElementList(inline = true, entry = "int8", type = DataInt8.class, required = false),
            @ElementList(inline = true, entry = "int16", type = DataInt16.class, required = false),
            @ElementList(inline = true, entry = "int32", type = DataInt32.class, required = false),
            @ElementList(inline = true, entry = "int64", type = DataInt64.class, required = false),
            @ElementList(inline = true, entry = "float32", type = DataFloat32.class, required = false),
            @ElementList(inline = true, entry = "float64", type = DataFloat64.class, required = false),
            @ElementList(inline = true, entry = "date", type = DataDate.class, required = false),
            @ElementList(inline = true, entry = "datetime", type = DataDateTime.class, required = false),
            @ElementList(inline = true, entry = "time", type = DataTime.class, required = false),
            @ElementList(inline = true, entry = "bool", type = DataBoolean.class, required = false),
            @ElementList(inline = true, entry = "struct", type = Structure.class, required = false),
            @ElementList(inline = true, entry = "structv", type = StructureVolatile.class, required = false),
            @ElementList(inline = true, entry = "enum", type = Enum.class, required = false),
            @ElementList(inline = true, entry = "map", type = Map.class, required = false) })
    private List<Data> data;

    @Attribute(required = false)
    private String type;

    @Attribute(required = false)
    private String base;

    /**
     * Each constructor child becomes a Constructor object; inline means the elements sit directly
     * inside the struct element with no wrapper element.
     */
    @ElementList(inline = true, name = "constructor", required = false)
    private List<Constructor> constructors;




    public List<Data> getData() {
        return data;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show through
     * getData.
     */
    public void setData(List<Data> data) {
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public List<Constructor> getConstructors() {
        return constructors;
    }

    public void setConstructors(List<Constructor> constructors) {
        this.constructors = constructors;
    }
}
