package snap.data;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One field assignment in a constructor body, read from a "set" element. The Root name gives the
 * entry name of Constructor's inline list.
 */
@Root(name = "set")
public class SetMember implements Serializable {
    private static final long serialVersionUID = 1L;

    @Attribute
    private String name;

    /**
     * Expression assigned to the field. When absent, the constructor parameter of the same name
     * is used.
     */
    @Attribute(required = false)
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
