/*
 * Describes one typed field read from XML by the Simple XML framework: the element name picks the
 * concrete subclass, and every attribute is optional and kept as raw text. The two flag attributes
 * are stored as strings and turned into booleans only when read, each with its own default when
 * the attribute is absent.
 */
package snap.data;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementUnion;

/**
 * Maps each XML element name to the Data subclass to create. Map, Structure and Constructor repeat
 * the same names in their list unions, so a new subtype needs an entry in all four.
 */
@ElementUnion(value = { @Element(name = "string", type = DataString.class), @Element(name = "int8",
                type = DataInt8.class), @Element(name = "int16", type = DataInt16.class),
        @Element(name = "int32", type = DataInt32.class), @Element(name = "int64", type = DataInt64.class),
        @Element(name = "float32", type = DataFloat32.class), @Element(name = "float64", type = DataFloat64.class),
        @Element(name = "date", type = DataDate.class), @Element(name = "datetime", type = DataDateTime.class),
        @Element(name = "time", type = DataTime.class), @Element(name = "bool", type = DataBoolean.class),
        @Element(name = "struct", type = Structure.class), @Element(name = "structv", type = StructureVolatile.class),
        @Element(name = "enum", type = Enum.class), @Element(name = "map", type = Map.class) })
public abstract class Data implements Serializable {
    private static final long serialVersionUID = 1L;

    @Attribute(required = false)
    private String name;

    @Attribute(required = false)
    private String list;

    // The XML attribute names "default" and "static" are Java keywords, so these two fields reach
    // them through the annotation's name element.
    @Attribute(required = false, name = "default")
    private String defaultValue;

    @Attribute(required = false, name = "static")
    private String staticField;

    @Attribute(required = false)
    private String primitive;

    @Attribute(required = false, name = "transform")
    private String transform;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    // An absent attribute reads as false; Boolean.parseBoolean gives true only for "true" in any
    // letter case, so "yes" or "1" also read as false.
    public boolean isStaticField() {
        if(staticField!=null)
            return Boolean.parseBoolean(staticField);
        return false;
    }

    // Writes the text "true" or "false", which isStaticField parses back to the same value.
    public void setStaticField(boolean staticField) {
        this.staticField = "" + staticField;
    }

    // Unlike isStaticField, an absent attribute defaults to true; a present one is true only for
    // "true" in any case, so any other text gives false.
    public boolean isPrimitive() {
        if(primitive!=null)
            return Boolean.parseBoolean(primitive);
        return true;
    }

    public void setPrimitive(boolean primitive) {
        this.primitive = "" + primitive;
    }

    public String getTransform() {
        return transform;
    }

    public void setTransform(String transform) {
        this.transform = transform;
    }
}
