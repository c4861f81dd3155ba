/*
 * Describes one constructor of a generated class as read from XML by the Simple XML framework: an
 * optional base string, typed parameters and member assignments. CompilerJava.createStructure
 * turns it into Java source, emitting parameters in order, then a super call, then the
 * assignments.
 */
package snap.data;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;

public class Constructor implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Argument text for super(...), copied verbatim into the generated constructor; absent means
     * no explicit super call.
     */
    @Attribute(required = false)
    private String base;
    /**
     * Each element name (string, int32, struct, map and so on) selects the Data subclass to
     * instantiate, and inline lists appear directly inside the constructor element; list order is
     * parameter order.
     */
    @ElementListUnion({ @ElementList(entry = "string", inline = true, required = false, type = DataString.class),
            @ElementList(entry = "int8", inline = true, required = false, type = DataInt8.class),
            @ElementList(entry = "int16", inline = true, required = false, type = DataInt16.class),
            @ElementList(entry = "int32", inline = true, required = false, type = DataInt32.class),
            @ElementList(entry = "int64", inline = true, required = false, type = DataInt64.class),
            @ElementList(entry = "float32", inline = true, required = false, type = DataFloat32.class),
            @ElementList(entry = "float64", inline = true, required = false, type = DataFloat64.class),
            @ElementList(entry = "date", inline = true, required = false, type = DataDate.class),
            @ElementList(entry = "datetime", inline = true, required = false, type = DataDateTime.class),
            @ElementList(entry = "time", inline = true, required = false, type = DataTime.class),
            @ElementList(entry = "bool", inline = true, required = false, type = DataBoolean.class),
            @ElementList(entry = "struct", inline = true, required = false, type = Structure.class),
            @ElementList(entry = "structv", inline = true, required = false, type = StructureVolatile.class),
            @ElementList(entry = "enum", inline = true, required = false, type = Enum.class),
            @ElementList(entry = "map", inline = true, required = false, type = Map.class), })
    private List<Data> inputs;
    /**
     * Assignments emitted after the super call, each setting a member from a given value or from
     * the same-named parameter.
     */
    @ElementList(inline = true, required = false)
    private List<SetMember> sets;

    public List<Data> getInputs() {
        return inputs;
    }

    public void setInputs(List<Data> inputs) {
        this.inputs = inputs;
    }

    public List<SetMember> getSets() {
        return sets;
    }

    public void setSets(List<SetMember> sets) {
        this.sets = sets;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

}
