/*
 * Checks Form in headless mode. A PersonForm's editors show the sample bean, and typing into them
 * changes that same bean with no save step. A combo box added through a field group ends up inside
 * the form. JDate colours its text field yellow for unreadable text and white again after a valid
 * date.
 */
package snap.swing;

import static org.junit.Assert.*;

import java.awt.Color;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import snap.swing.FormExample.Colour;
import snap.swing.FormExample.Person;

public class FormTest {

    @BeforeClass
    public static void headless() {
        // Set before any test builds a Swing component, so AWT starts in headless mode.
        System.setProperty("java.awt.headless", "true");
    }

    @Test
    public void formShowsBeanAndTakesEditsBack() {
        Person person = FormExample.sample();
        FormExample.PersonForm form = new FormExample.PersonForm();
        form.setCurrentBean(person);
        Map<String, JComponent> ed = new HashMap<String, JComponent>();
        // Indexes each editor by its field name so the assertions can look it up.
        for (Form.EditorSet set : form.getEditorSets()) {
            ed.put(set.getField(), set.getEditor());
        }
        assertEquals("Ada", ((JTextField) ed.get("Name")).getText());
        assertEquals(person.getBirthday(), ((JDate) ed.get("Birthday")).getDate());
        // The Integer age appears as plain text in a text field.
        assertEquals("36", ((JTextField) ed.get("Age")).getText());
        assertTrue(((JCheckBox) ed.get("Member")).isSelected());
        assertEquals(Colour.GREEN, ((JComboBox<?>) ed.get("Colour")).getSelectedItem());
        assertEquals(4, ((JSlider) ed.get("Rating")).getValue());
        assertEquals("Likes engines.", ((JTextArea) ed.get("Note")).getText());
        assertTrue(ed.get("Save").isEnabled());

        // 86400000 ms is one day, so this is a Date exactly 20000 days after the epoch.
        Date day = new Date(86400000L * 20000);
        ((JTextField) ed.get("Name")).setText("Grace");
        ((JDate) ed.get("Birthday")).setDate(day);
        ((JTextField) ed.get("Age")).setText("40");
        ((JCheckBox) ed.get("Member")).setSelected(false);
        ((JComboBox<?>) ed.get("Colour")).setSelectedItem(Colour.BLUE);
        ((JSlider) ed.get("Rating")).setValue(2);
        ((JTextArea) ed.get("Note")).setText("Writes compilers.");
        // The form keeps the very same bean, and the next line shows every edit already written
        // into it.
        assertSame(person, form.getCurrentBean());
        assertEquals("Grace, " + day + ", 40, false, BLUE, 2, Writes compilers.", person.toString());
    }

    @Test
    public void addComboBoxPlacesTheBoxInItsGroup() {
        final JComboBox<String> box = new JComboBox<String>(new String[] { "a", "b" });
        // The one-element array lets the anonymous initForm hand back its result. It is filled
        // during the Form constructor, before the assertions run.
        final Form.EditorSet[] set = new Form.EditorSet[1];
        new Form<Person>(new Person()) {
            private static final long serialVersionUID = 1L;
            protected void initForm() { set[0] = addFieldGroup(0, 0, 1, 1).addComboBox(box); }
            public void newBeanValues() { }
            public void newScreenValues() { }
        };
        assertSame(box, set[0].getEditor());
        // A non-null parent shows the box was added to a container.
        assertNotNull(box.getParent());
    }

    @Test
    public void jdateMarksBadTextOnItsTextField() {
        JDate date = new JDate();
        // The first child of JDate is its text field.
        JTextField text = (JTextField) date.getComponent(0);
        text.setText("not a date");
        // focusLost is called directly with null to run the date check without a real focus event.
        date.focusLost(null);
        assertEquals(Color.yellow, text.getBackground());
        date.setDate(new Date(0));
        date.focusLost(null);
        // A valid date resets the background to white.
        assertEquals(Color.white, text.getBackground());
    }
}
