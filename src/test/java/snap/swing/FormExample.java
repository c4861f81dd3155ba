/*
 * Builds a PersonForm over a sample Person and shows it in a frame. When given a file name, it
 * waits, captures the frame's screen area to a PNG with Robot, prints the bean and disposes the
 * frame. PersonForm places a person group, a tab group and an action group, uses a slider as the
 * custom editor for Rating, and adds a Save action that prints the bean. FormTest reuses sample()
 * and PersonForm.
 */
package snap.swing;

import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.WindowConstants;

import snap.bean.ObjectMapper;

/**
 * A small window showing a Form over a sample bean, with a date field whose "..." button opens
 * JCalender. Given a file name, it saves a screenshot of the window there, prints the bean and
 * closes (for Xvfb, see the README).
 */
public class FormExample {

    public enum Colour { RED, GREEN, BLUE }

    /**
     * Each field matches an addField name in initForm with its first letter capitalized, for
     * example name for Name.
     */
    public static class Person implements Serializable {
        private static final long serialVersionUID = 1L;
        private String name;
        private Date birthday;
        private Integer age;
        private boolean member;
        private Colour colour;
        private int rating;
        private String note;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public Date getBirthday() { return birthday; }
        public void setBirthday(Date birthday) { this.birthday = birthday; }
        public Integer getAge() { return age; }
        public void setAge(Integer age) { this.age = age; }
        public boolean isMember() { return member; }
        public void setMember(boolean member) { this.member = member; }
        public Colour getColour() { return colour; }
        public void setColour(Colour colour) { this.colour = colour; }
        public int getRating() { return rating; }
        public void setRating(int rating) { this.rating = rating; }
        public String getNote() { return note; }
        public void setNote(String note) { this.note = note; }

        @Override
        public String toString() {
            // FormTest compares against this exact comma-separated order.
            return name + ", " + birthday + ", " + age + ", " + member + ", " + colour + ", " + rating + ", " + note;
        }
    }

    /** A custom editor: a slider for an int field. */
    public static class Rating extends JSlider implements CustomField {
        private static final long serialVersionUID = 1L;

        /**
         * The slider runs from 0 to 5 with a labelled tick at every step.
         */
        public Rating() { super(0, 5); setMajorTickSpacing(1); setPaintLabels(true); }
        /**
         * The slider returns itself, so one Rating instance serves as the Rating editor.
         */
        public JComponent getComponent(String fieldName, Serializable bean) { return this; }
        /**
         * Reads the named field through ObjectMapper; with no bean the slider shows 0.
         */
        public void intoGui(String fieldName, Serializable bean, JComponent field) { setValue(bean == null ? 0 : (Integer) ObjectMapper.getFieldValue(fieldName, bean)); }
        /**
         * Writes the slider value into the named field, and does nothing when there is no bean.
         */
        public void intoBean(String fieldName, Serializable bean, JComponent field) { if (bean != null) ObjectMapper.setFieldValue(fieldName, bean, getValue()); }
    }

    public static class PersonForm extends Form<Person> {
        private static final long serialVersionUID = 1L;

        /**
         * The form starts over an empty Person; main and FormTest then replace it with
         * setCurrentBean.
         */
        public PersonForm() { super(new Person(), 80); }

        @Override
        protected void initForm() {
            // The person group, the tab group and the action group sit at successive positions 0,
            // 1 and 2 in the second grid coordinate.
            FieldGroup who = addFieldGroup("Person", 0, 0, 1, 1);
            who.addField("Name", FieldType.STRING, 0, 0, 1, 1);
            who.addField("Birthday", FieldType.DATE, 0, 1, 1, 1);
            who.addField("Age", FieldType.REAL_NUMBER, 0, 2, 1, 1);
            FieldTabGroup tabs = addFieldTabGroup(0, 1, 1, 1);
            FieldGroup more = tabs.addFieldGroup("More", null, 0, 0, 1, 1);
            more.addField("Member", FieldType.CHECKBOX, 0, 0, 2, 1);
            more.addField("Colour", FieldType.DROP_DOWN, 0, 1, 1, 1);
            // The Rating instance passed in the Object array becomes the editor, which FormTest
            // finds as a JSlider.
            more.addField("Rating", FieldType.CUSTOM, 0, 2, 1, 1, new Object[] { new Rating() });
            // The Note tab holds a TEXT field, which FormTest reads as a JTextArea.
            tabs.addFieldGroup("Note", null, 0, 0, 1, 1).addField("Note", FieldType.TEXT, 0, 0, 1, 1);
            FormAction<Person> save = new FormAction<Person>() {
                private static final long serialVersionUID = 1L;
                // Prints the bean through Person.toString.
                public void formActionPerformed(ActionEvent e, Person person) { System.out.println("Saved: " + person); }
            };
            save.putValue(FormAction.NAME, "Save");
            // The FormAction passed in the array backs the Save field; its NAME value labels the
            // button.
            addFieldGroup(0, 2, 1, 1).addField("Save", FieldType.ACTION, 0, 0, 1, 1, new Object[] { save });
        }

        @Override
        public void newBeanValues() { }

        @Override
        public void newScreenValues() { }
    }

    public static Person sample() {
        // FormTest checks this bean's values field by field, so changing any of them changes those
        // expectations.
        Person person = new Person();
        person.setName("Ada");
        person.setBirthday(new GregorianCalendar(1990, Calendar.DECEMBER, 10).getTime());
        person.setAge(36);
        person.setMember(true);
        person.setColour(Colour.GREEN);
        person.setRating(4);
        person.setNote("Likes engines.");
        return person;
    }

    public static void main(String[] args) throws Exception {
        PersonForm form = new PersonForm();
        form.setCurrentBean(sample());
        JFrame frame = new JFrame("Form example");
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.add(form);
        frame.pack();
        frame.setVisible(true);
        if (args.length > 0) {
            // The pause gives the window time to paint. The capture uses the frame's screen
            // bounds, so the window must be visible and not covered.
            Thread.sleep(1500);
            ImageIO.write(new Robot().createScreenCapture(frame.getBounds()), "png", new File(args[0]));
            // Prints the bean the form currently holds.
            System.out.println(form.getCurrentBean());
            frame.dispose();
        }
    }
}
