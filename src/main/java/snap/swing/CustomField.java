package snap.swing;

import java.io.Serializable;

import javax.swing.JComponent;

/**
 * A field the caller supplies for Form's CUSTOM type. The component returned by getComponent must
 * itself implement CustomField, because the form casts the stored component back to it.
 */
public interface CustomField extends Field {

    public JComponent getComponent(String fieldName, Serializable bean);
}
