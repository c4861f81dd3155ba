/*
 * Describes a map field whose key type and value type are the first and second nested Data
 * elements, gathered into one list. The accessors only index that list by position, so they assume
 * it holds at least two entries; a shorter list makes them throw IndexOutOfBoundsException.
 */
package snap.data;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;

public class Map extends Data {
    private static final long serialVersionUID = 1L;

    /**
     * Key and value share one list, so only their position tells them apart; entries past the
     * second are kept but no accessor reads them.
     */
    @ElementListUnion(value = { @ElementList(inline = true, entry = "string", type = DataString.class, required = true),
            @ElementList(inline = true, entry = "int8", type = DataInt8.class, required = true),
            @ElementList(inline = true, entry = "int16", type = DataInt16.class, required = true),
            @ElementList(inline = true, entry = "int32", type = DataInt32.class, required = true),
            @ElementList(inline = true, entry = "int64", type = DataInt64.class, required = true),
            @ElementList(inline = true, entry = "float32", type = DataFloat32.class, required = true),
            @ElementList(inline = true, entry = "float64", type = DataFloat64.class, required = true),
            @ElementList(inline = true, entry = "date", type = DataDate.class, required = true),
            @ElementList(inline = true, entry = "datetime", type = DataDateTime.class, required = true),
            @ElementList(inline = true, entry = "time", type = DataTime.class, required = true),
            @ElementList(inline = true, entry = "bool", type = DataBoolean.class, required = true),
            @ElementList(inline = true, entry = "struct", type = Structure.class, required = true),
            @ElementList(inline = true, entry = "structv", type = StructureVolatile.class, required = true),
            @ElementList(inline = true, entry = "enum", type = Enum.class, required = true),
            @ElementList(inline = true, entry = "map", type = Map.class, required = true) })
    private List<Data> keyDataType;

    public Data getKey() {
        return keyDataType.get(0);
    }

    /**
     * Replaces rather than inserts, so an entry must already exist at index 0; a null list throws
     * NullPointerException.
     */
    public void setKey(Data key) {
        keyDataType.set(0, key);
    }

    public Data getType() {
        return keyDataType.get(1);
    }

    public void setType(Data type) {
        keyDataType.set(1, type);
    }


}
