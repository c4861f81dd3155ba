package snap.data;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * Uses the same element name as the "enum" entry of the Data union. At top level it declares an
 * enum from its value elements; as a field, type names the enum and the default is one value. A
 * field with no type is declared as a nested enum instead.
 */
@Element(name = "enum")
public class Enum extends Data {
    private static final long serialVersionUID = 1L;

    @Attribute(required = false)
    private String type;

    /**
     * The enum's values in document order, one "value" element each. Never null.
     */
    @ElementList(inline = true, entry = "value", required = false)
    private List<String> values = new ArrayList<String>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }
}
