package snap.swing;

import java.io.Serializable;

import javax.swing.JComponent;

/**
 * Moves one named bean field between the bean and its editor component.
 */
public interface Field {

    /**
     * Shows the bean's field in the editor. A null bean clears the editor.
     */
    public void intoGui(String fieldName, Serializable bean, JComponent field);

    /**
     * Writes the editor's value into the bean's field.
     */
    public void intoBean(String fieldName, Serializable bean, JComponent field);
}
