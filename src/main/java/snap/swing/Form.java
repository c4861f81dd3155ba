/*
 * Builds a Swing form from nested GridBagLayout panels and copies values between its editors and
 * the properties of a Serializable bean. A subclass lays out groups and fields in initForm, which
 * the constructor calls. Each addField asks a FieldType for a caption and an editor, places them,
 * and appends an EditorSet to the shared editors list. setCurrentBean and beanIntoGui walk that
 * list calling intoGui and then newScreenValues; guiIntoBean and getCurrentBean walk it calling
 * intoBean. Groups share counters for grid extent and largest vertical weight, which the
 * constructor reads after initForm to decide on a bottom filler row.
 */
package snap.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.Serializable;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import snap.bean.ObjectMapper;

/**
 * Form provides a mechanism to create a grid cell form and map it to a bean object.
 *
 * You create the form bean and then call beanIntoGui to push the data onto the screen and guiIntoBean to take data from the gui and place back into the bean object.
 *
 */
public abstract class Form<bean extends Serializable> extends JPanel {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(Form.class);

    /**
     * Vertical weight given to the bottom filler row the constructor adds; a group with weighty at
     * or above it stops the filler being added.
     */
    private static int FIXED_BOTTOM_WEIGHT = 200;
    /**
     * Scale used by getLabel(String): darkening multiplies each colour channel by it, and
     * lightening multiplies each channel's distance to 255 by it.
     */
    private static float COLOR_LABEL_FACTOR = 0.6f;

    /**
     * One placed field: its caption (null for types without one), editor component, bean property
     * name, type, and cell extent as computed in addField. Only Form creates these, and addField
     * also appends each one to the editors list that drives bean syncing.
     */
    public static class EditorSet {
        private JComponent label;
        private JComponent editor;
        private String field;
        private FieldType type;
        /**
         * Columns covered, counting the caption column when there is one; see addField for the
         * arithmetic.
         */
        private int w;
        private int h;

        private EditorSet(JComponent editor, String field, JComponent label, FieldType type, int w, int h) {
            super();
            this.editor = editor;
            this.field = field;
            this.label = label;
            this.type = type;
            this.w = w;
            this.h = h;
        }

        public JComponent getLabel() {
            return label;
        }

        public JComponent getEditor() {
            return editor;
        }

        public String getField() {
            return field;
        }

        public FieldType getType() {
            return type;
        }

        public int getW() {
            return w;
        }

        public int getH() {
            return h;
        }
    }

    /**
     * Each constant decides how one bean property is shown. getEditor builds the component,
     * getLabel(String) builds or suppresses the caption, needsScrollPane chooses wrapping, and
     * intoGui and intoBean copy the value each way by property name. intoGui and intoBean cast the
     * component to the class that the same constant's getEditor returns, so a type must only be
     * paired with an editor it built.
     */
    public enum FieldType implements Field {

        STRING {
            @Override
            protected JComponent getEditor(Form<?> form,String fieldName, String arg, Serializable bean, Object[] options) {
                // options[0], if given, is the column count parsed from its toString (default 12).
                // Any second option switches to a password field, which still passes the
                // JTextField casts below because JPasswordField extends JTextField.
                int cols=12;
                if((options!=null)&&(options.length>0)) {
                    cols=Integer.parseInt(options[0].toString());
                }
                if((options!=null)&&(options.length>1)) {
                    return new JPasswordField(cols);
                } else {
                    return new JTextField(cols);
                }
            }

            @Override
            public void intoGui(String fieldName, Serializable bean, JComponent field) {
                // A null bean clears and disables the field. A non-null bean re-enables it,
                // overriding an earlier setEnabled(false) on the form. The property must hold a
                // String, or the cast throws.
                if (bean == null) {
                    ((JTextField) field).setText(null);
                    field.setEnabled(false);
                } else {
                    ((JTextField) field).setText((String) ObjectMapper.getFieldValue(fieldName, bean));
                    field.setEnabled(true);
                }
            }

            @Override
            public void intoBean(String fieldName, Serializable bean, JComponent field) {
                // Nothing is written while no bean is set. The text is stored as typed, so an
                // empty field stores an empty string rather than null.
                if (bean != null) {
                    ObjectMapper.setFieldValue(fieldName, bean, ((JTextField) field).getText());
                }
            }
        },

        PASSWORD {
            @Override
            protected JComponent getEditor(Form<?> form,String fieldName, String arg, Serializable bean, Object[] options) {
                // Always returns a JPasswordField; options[0], if present, sets the column count
                // (default 12).
                int cols=12;
                if((options!=null)&&(options.length>0)) {
                    cols=Integer.parseInt(options[0].toString());
                }
                if((options!=null)&&(options.length>1)) {
                    return new JPasswordField(cols);
                } else {
                    return new JPasswordField(cols);
                }
            }

            @Override
            public void intoGui(String fieldName, Serializable bean, JComponent field) {
                if (bean == null) {
                    ((JPasswordField) field).setText(null);
                    field.setEnabled(false);
                } else {
                    ((JPasswordField) field).setText((String) ObjectMapper.getFieldValue(fieldName, bean));
                    field.setEnabled(true);
                }
            }

            @Override
            public void intoBean(String fieldName, Serializable bean, JComponent field) {
                if (bean != null) {
                    // getPassword returns a char array, which is turned into a new String before
                    // it is stored on the bean.
                    ObjectMapper.setFieldValue(fieldName, bean, new String(((JPasswordField) field).getPassword()));
                }
            }
        },

        STRING_INFO {
            @Override
            protected JComponent getEditor(Form<?> form, String fieldName, String arg, Serializable bean, Object[] options) {
                // The editor is the bold JLabel from getLabel(), so the value reads as display
                // text beside the regular caption.
                return getLabel();
            }

            @Override
            public void intoGui(String fieldName, Serializable bean, JComponent field) {
                // Concatenating with an empty string accepts any property type, and a null
                // property shows the text null.
                if (bean == null) {
                    ((JLabel) field).setText(null);
                } else {
                    ((JLabel) field).setText(ObjectMapper.getFieldValue(fieldName, bean) + "");
                }
            }

            // Display only: the bean is never updated from this label.
            @Override
            public void intoBean(String fieldName, Serializable bean, JComponent field) {
            }
        },

        DISPLAY_STRING {
            @Override
            protected JComponent getEditor(Form<?> form, String fieldName, String arg, Serializable bean, Object[] options) {
                return new JLabel();
            }

            @Override
            public void intoGui(String fieldName, Serializable bean, JComponent field) {
                // The html tags make JLabel render the text as HTML, which lets long text wrap. A
                // non-String property makes the String cast throw; that case is logged and the
                // value is shown through string concatenation instead.
                if (bean == null) {
                    ((JLabel) field).setText(null);
                } else {
                    try {
                        ((JLabel) field).setText("<html>"+(String) ObjectMapper.getFieldValue(fieldName, bean)+"</html>");
                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                        ((JLabel) field).setText("<html>"+ObjectMapper.getFieldValue(fieldName, bean)+"</html>");
                    }
                }
            }

            @Override
            protected JComponent getLabel(String name) {
                return null;
            }

            @Override
            public void intoBean(String fieldName, Serializable bean, JComponent field) {
            }
        },

        DISPLAY_DOUBLE {
            @Override
            protected JComponent getEditor(Form<?> form, String fieldName, String arg, Serializable bean, Object[] options) {
                JFormattedTextField editor;
                // options[0], when given, must be a java.text.Format, which renders the value.
                if ((options != null) && (options.length > 0)) {
                    editor = new JFormattedTextField((Format) options[0]);
                } else {
                    editor = new JFormattedTextField();
                }
                // The field is disabled and copies a fresh JLabel's colours, font, opacity and
                // border so it looks like label text. Setting the disabled text colour to the
                // label foreground stops the value appearing greyed.
                editor.setEnabled(false);
                JLabel label = new JLabel();
                editor.setBackground(label.getBackground());
                editor.setForeground(label.getForeground());
                editor.setDisabledTextColor(label.getForeground());
                editor.setDisabledTextColor(label.getForeground());
                editor.setFont(label.getFont());
                editor.setOpaque(label.isOpaque());
                editor.setBorder(label.getBorder());
                return editor;
            }

            @Override
            public void intoGui(String fieldName, Serializable bean, JComponent field) {
                if (bean == null) {
                    ((JFormattedTextField) field).setValue(null);
                } else {
                    // A non-Double property makes the cast throw; the error is logged and the
                    // value's string form is set instead.
                    try {
                        ((JFormattedTextField) field).setValue((Double) ObjectMapper.getFieldValue(fieldName, bean));
                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                        ((JFormattedTextField) field).setValue(ObjectMapper.getFieldValue(fieldName, bean)+"");
                    }
                }
            }

            @Override
            public void intoBean(String fieldName, Serializable bean, JComponent field) {
            }
        },

        TEXT {
            @Override
            protected boolean needsScrollPane() {
                return true;
            }

            @Override
            protected JComponent getEditor(Form<?> form,String fieldName, String arg, Serializable bean, Object[] options) {
                // options[0] sets rows (default 8) and options[1] sets columns (default 2), each
                // parsed from toString. Word wrapping keeps text within the narrow column count
                // instead of scrolling sideways.
                int rows=8;
                int cols=2;
                if((options!=null)&&(options.length>0)) {
                    rows=Integer.parseInt(options[0].toString());
                }
                if((options!=null)&&(options.length>1)) {
                    cols=Integer.parseInt(options[1].toString());
                }
                JTextArea editor = new JTextArea(rows, cols);
                editor.setLineWrap(true);
                editor.setWrapStyleWord(true);
                editor.setAutoscrolls(true);
                return editor;
            }

            @Override
            public void intoGui(String fieldName, Serializable bean, JComponent field) {
                if (bean == null) {
                    ((JTextArea) field).setText(null);
                    field.setEnabled(false);
                } else {
                    ((JTextArea) field).setText((String) ObjectMapper.getFieldValue(fieldName, bean));
                    field.setEnabled(true);
                }
            }

            @Override
            public void intoBean(String fieldName, Serializable bean, JComponent field) {
                if (bean != null) {
                    ObjectMapper.setFieldValue(fieldName, bean, ((JTextArea) field).getText());
                }
            }
        },

        TEXT_NO_LABEL {
            @Override
            protected boolean needsScrollPane() {
                return true;
            }

            @Override
            protected JComponent getEditor(Form<?> form,String fieldName, String arg, Serializable bean, Object[] options) {
                // Fixed at 8 rows by 2 columns; options are ignored.
                JTextArea editor = new JTextArea(8, 2);
                editor.setLineWrap(true);
                editor.setWrapStyleWord(true);
                editor.setAutoscrolls(true);
                return editor;
            }

            @Override
            public void intoGui(String fieldName, Serializable bean, JComponent field) {
                if (bean == null) {
                    ((JTextArea) field).setText(null);
                    field.setEnabled(false);
                } else {
                    ((JTextArea) field).setText((String) ObjectMapper.getFieldValue(fieldName, bean));
                    field.setEnabled(true);
                }
            }

            @Override
            public void intoBean(String fieldName, Serializable bean, JComponent field) {
                if (bean != null) {
                    ObjectMapper.setFieldValue(fieldName, bean, ((JTextArea) field).getText());
                }
            }

            @Override
            protected JComponent getLabel(String labelName) {
                return null;
            }
        },

        DATE {
            @Override
            protected JComponent getEditor(Form<?> form,String fieldName, String arg, Serializable bean, Object[] options) {
                // The editor is a JDate; intoGui and intoBean cast to it and pass the property as
                // a java.util.Date.
                return new JDate();
            }

            @Override
            public void intoGui(String fieldName, Serializable bean, JComponent field) {
                if (bean == null) {
                    ((JDate) field).setDate(null);
                    field.setEnabled(false);
                } else {
                    ((JDate) field).setDate((Date) ObjectMapper.getFieldValue(fieldName, bean));
                    field.setEnabled(true);
                }
            }

            @Override
            public void intoBean(String fieldName, Serializable bean, JComponent field) {
                if (bean != null) {
                    ObjectMapper.setFieldValue(fieldName, bean, ((JDate) field).getDate());
                }
            }
        },

        NUMBER_HEX {
            @Override
            protected JComponent getEditor(Form<?> form, String fieldName, String arg, Serializable bean, Object[] options) {
                // The digit count follows the property type read from exampleBean: 16 for long, 8
                // for int, 4 for short or char, 2 for byte. Any other type throws here, while the
                // form is being built.
                Class<?> numberType = ObjectMapper.getFieldType(fieldName, bean);
                int digits = 0;
                if ((numberType == Long.class) || (numberType == Long.TYPE)) {
                    digits = 16;
                } else if ((numberType == Integer.class) || (numberType == Integer.TYPE)) {
                    digits = 8;
                } else if ((numberType == Short.class) || (numberType == Short.TYPE) || (numberType == Character.class) || (numberType == Character.TYPE)) {
                    digits = 4;
                } else if ((numberType == Byte.class) || (numberType == Byte.TYPE)) {
                    digits = 2;
                }
                if (digits == 0) {
                    throw new IllegalArgumentException("SNAP Exception for NUMBER_HEX type must be a number type not a " + numberType.getName());
                }
                try {
                    // Each H in a MaskFormatter mask accepts one hex digit, so an int property
                    // gets HHHHHHHH. COMMIT on focus loss commits the text when it is legal and
                    // otherwise leaves the edited text in place rather than reverting it.
                    String mask="HHHHHHHHHHHHHHHH".substring(0,digits);
                    JFormattedTextField textField = new JFormattedTextField(new MaskFormatter(mask));
                    textField.setFocusLostBehavior(JFormattedTextField.COMMIT);
                    return textField;
                } catch (ParseException e) {
                    log.error(e.getMessage(), e);
                    throw new IllegalArgumentException(e);
                }
            }

            @Override
            public void intoGui(String fieldName, Serializable bean, JComponent field) {
                if (bean == null) {
                    ((JFormattedTextField) field).setText(null);
                    field.setEnabled(false);
                } else {
                    // A null property empties the value and tells the formatter to reject invalid
                    // input.
                    if (ObjectMapper.getFieldValue(fieldName, bean) == null) {
                        ((JFormattedTextField) field).setValue(null);
                        ((MaskFormatter) ((JFormattedTextField) field).getFormatter()).setAllowsInvalid(false);
                        System.out.println("intoGui:" + null);
                    } else {
                        try {
                            // Recomputes the same width as getEditor so the value is zero-padded
                            // to fill the mask: an int 255 is formatted with %08X, giving
                            // 000000FF.
                            Class<?> numberType = ObjectMapper.getFieldType(fieldName, bean);
                            int digits = 0;
                            if ((numberType == Long.class) || (numberType == Long.TYPE)) {
                                digits = 16;
                            } else if ((numberType == Integer.class) || (numberType == Integer.TYPE)) {
                                digits = 8;
                            } else if ((numberType == Short.class) || (numberType == Short.TYPE) || (numberType == Character.class) || (numberType == Character.TYPE)) {
                                digits = 4;
                            } else if ((numberType == Byte.class) || (numberType == Byte.TYPE)) {
                                digits = 2;
                            }
                            String s = String.format("%0" + digits + "X", ObjectMapper.getFieldValue(fieldName, bean));
                            System.out.println("intoGui:" + s);
                            ((JFormattedTextField) field).setText(s);
                        } catch (NumberFormatException e) {
                            log.error(e.getMessage(), e);
                        }
                    }
                    field.setEnabled(true);
                }
            }

            @Override
            public void intoBean(String fieldName, Serializable bean, JComponent field) {
                if (bean != null) {
                    try {
                        String text = ((JFormattedTextField) field).getText();
                        System.out.println("intoBean:" + text);
                        // Blank text stores null on the property.
                        if ((text == null) || (text.trim().isEmpty())) {
                            ObjectMapper.setFieldValue(fieldName, bean, null);
                        } else {
                            // Trimmed text is parsed as base 16 into the type the property
                            // declares, so an int property showing 0000002A receives 42.
                            text = text.trim();
                            Class<?> numberType = ObjectMapper.getFieldType(fieldName, bean);
                            if ((numberType == Long.class) || (numberType == Long.TYPE)) {
                               ObjectMapper.setFieldValue(fieldName, bean, Long.parseLong(text, 16));
                            } else if ((numberType == Integer.class) || (numberType == Integer.TYPE)) {
                               ObjectMapper.setFieldValue(fieldName, bean, Integer.parseInt(text, 16));
                            } else if ((numberType == Short.class) || (numberType == Short.TYPE)) {
                               ObjectMapper.setFieldValue(fieldName, bean, Short.parseShort(text, 16));
                            } else if ((numberType == Character.class) || (numberType == Character.TYPE)) {
                               // char and byte go through an int parse and a mask so every digit
                               // maps onto the narrower type: FF for a byte parses to 255, is
                               // masked with 0xFF and casts to (byte) -1.
                               ObjectMapper.setFieldValue(fieldName, bean, (char)(Integer.parseInt("0"+text, 16)&0xFFFF));
                            } else if ((numberType == Byte.class) || (numberType == Byte.TYPE)) {
                               ObjectMapper.setFieldValue(fieldName, bean, (byte)(Integer.parseInt("0"+text, 16)&0xFF));
                            } else {
                                throw new IllegalArgumentException("SNAP Exception for NUMBER_HEX type must be a number type not " + numberType.getName());
                            }
                        }
                    } catch (Exception e) {
                        // Any parse or type error is logged and the bean keeps its previous value.
                        log.error(e.getMessage(), e);
                    }
                }
            }
        },

        REAL_NUMBER {
            @Override
            protected JComponent getEditor(Form<?> form,String fieldName, String arg, Serializable bean, Object[] options) {
                // Only int and long properties, boxed or primitive, are accepted. The editor uses
                // the locale's integer NumberFormat, so values show grouping separators.
                Class<?> numberType = ObjectMapper.getFieldType(fieldName, bean);
                if ((numberType == Integer.class) || (numberType == Long.class)||(numberType == Integer.TYPE) || (numberType == Long.TYPE)) {
                    return new JFormattedTextField(new NumberFormatter(NumberFormat.getIntegerInstance()));
                }
                throw new IllegalArgumentException("SNAP Exception for REAL_NUMBER type must be Integer or Long");
            }

            @Override
            public void intoGui(String fieldName, Serializable bean, JComponent field) {
                if (bean == null) {
                    ((JFormattedTextField) field).setText(null);
                    field.setEnabled(false);
                } else {
                    if (ObjectMapper.getFieldValue(fieldName, bean) == null) {
                        ((JFormattedTextField) field).setText("");
                    } else {
                        // valueToString formats through that NumberFormat, so 1234567 shows as
                        // 1,234,567 in an English locale.
                        try {
                            ((JFormattedTextField) field).setText(((JFormattedTextField) field).getFormatter().valueToString(ObjectMapper.getFieldValue(fieldName, bean)));
                        } catch (ParseException e) {
                            log.error(e.getMessage(), e);
                        }
                    }
                    field.setEnabled(true);
                }
            }

            @Override
            public void intoBean(String fieldName, Serializable bean, JComponent field) {
                if (bean != null) {
                    try {
                        String text = ((JFormattedTextField) field).getText();
                        // Blank text stores null. Otherwise the formatter parses the text to a
                        // Number, whose string form is parsed again into the property's exact
                        // type; 1,234 parses to 1234 and is stored as an Integer or Long 1234.
                        if ((text == null) || (text.trim().isEmpty())) {
                            ObjectMapper.setFieldValue(fieldName, bean, null);
                        } else {
                            Class<?> numberType = ObjectMapper.getFieldType(fieldName, bean);
                            if ((numberType == Integer.class)||(numberType == Integer.TYPE)) {
                               ObjectMapper.setFieldValue(fieldName, bean, Integer.parseInt(""+((JFormattedTextField) field).getFormatter().stringToValue(text)));
                            } else if ((numberType == Long.class)||(numberType == Long.TYPE)) {
                               ObjectMapper.setFieldValue(fieldName, bean, Long.parseLong(""+((JFormattedTextField) field).getFormatter().stringToValue(text)));
                            } else {
                                throw new IllegalArgumentException("SNAP Exception for REAL_NUMBER type must be Integer or Long");
                            }
                        }
                    } catch (Exception e) {
                        // Parse and type errors are logged, leaving the bean unchanged.
                        log.error(e.getMessage(), e);
                    }
                }
            }
        },
        
        REAL_NUMBER_INFO {
            @Override
            protected JComponent getEditor(Form<?> form, String fieldName, String arg, Serializable bean, Object[] options) {
                // Bold label as editor. intoGui shows the value through the integer NumberFormat,
                // and shows an empty string for a null bean or a null value.
                return getLabel();
            }

            @Override
            public void intoGui(String fieldName, Serializable bean, JComponent field) {
                if (bean == null) {
                    ((JLabel)field).setText("");
                } else {
                    Object obj = ObjectMapper.getFieldValue(fieldName, bean);
                    if (obj == null) {
                        ((JLabel)field).setText("");
                    } else {
                        ((JLabel)field).setText(NumberFormat.getIntegerInstance().format(obj));
                    }
                }
            }
            
            @Override
            public void intoBean(String fieldName, Serializable bean, JComponent field) {
            }
        },

        SPACER {
            @Override
            protected JComponent getEditor(Form<?> form, String fieldName, String arg, Serializable bean, Object[] options) {
                // Keeps the default caption from getLabel(String) with a blank bold label as
                // editor and exchanges no data. addField anchors this type's caption WEST and lets
                // it fill horizontally.
                return getLabel();
            }

            @Override
            public void intoGui(String fieldName, Serializable bean, JComponent field) {
            }

            @Override
            public void intoBean(String fieldName, Serializable bean, JComponent field) {
            }
        },
        
        FRACTION {
            @Override
            protected JComponent getEditor(Form<?> form, String fieldName, String arg, Serializable bean, Object[] options) {
                // Uses the locale's general NumberFormat, which keeps fractional digits, unlike
                // the integer instance used by REAL_NUMBER.
                return new JFormattedTextField(new NumberFormatter(NumberFormat.getNumberInstance()));
            }

            @Override
            public void intoGui(String fieldName, Serializable bean, JComponent field) {
                if (bean == null) {
                    ((JFormattedTextField) field).setText(null);
                    field.setEnabled(false);
                } else {
                    Object obj = ObjectMapper.getFieldValue(fieldName, bean);
                    if (obj == null) {
                        ((JFormattedTextField) field).setText("");
                    } else {
                        try {
                            ((JFormattedTextField) field).setText(((JFormattedTextField) field).getFormatter().valueToString(obj));
                        } catch (ParseException e) {
                            log.error(e.getMessage(), e);
                        }
                    }
                    field.setEnabled(true);
                }
            }

            @Override
            public void intoBean(String fieldName, Serializable bean, JComponent field) {
                if (bean != null) {
                    try {
                        String text = ((JFormattedTextField) field).getText();
                        // Only an empty string maps to null here. Other text is stored as the
                        // Number the formatter returns, without conversion to the property's
                        // declared type.
                        if ((text == null) || (text.length()==0)) {
                            ObjectMapper.setFieldValue(fieldName, bean, null);
                        } else {
                        	Object obj=((JFormattedTextField) field).getFormatter().stringToValue(text);
                            ObjectMapper.setFieldValue(fieldName, bean, obj);
                        }
                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                    }
                }
            }
        },
        
        FRACTION_LONG {
            @Override
            protected JComponent getEditor(Form<?> form, String fieldName, String arg, Serializable bean, Object[] options) {
                // A plain 12-column text field. intoGui shows the value's string form, so a null
                // property displays null.
                return new JTextField(12);
            }

            @Override
            public void intoGui(String fieldName, Serializable bean, JComponent field) {
                if (bean == null) {
                    ((JTextField) field).setText(null);
                    field.setEnabled(false);
                } else {
                    Object obj = ObjectMapper.getFieldValue(fieldName, bean);
                    ((JTextField) field).setText(""+obj);
                    field.setEnabled(true);
                }
            }

            @Override
            public void intoBean(String fieldName, Serializable bean, JComponent field) {
                if (bean != null) {
                    try {
                        String text = ((JTextField) field).getText();
                        if ((text == null) || (text.length()==0)) {
                            ObjectMapper.setFieldValue(fieldName, bean, null);
                        } else {
     	                   // Non-empty text is parsed as a decimal int and widened to long before
     	                   // storing; text that does not parse is logged and the bean keeps its
     	                   // value.
     	                   ObjectMapper.setFieldValue(fieldName, bean, (long)Integer.parseInt(text));
                        }
                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                    }
                }
            }
        },
        
        CHECKBOX {
            @Override
            protected JComponent getEditor(Form<?> form, String fieldName, String arg, Serializable bean, Object[] options) {
                // arg carries the label name from addField and becomes the checkbox's own text.
                // getLabel returns null, so no separate caption is added.
                return new JCheckBox(arg);
            }

            @Override
            public void intoGui(String fieldName, Serializable bean, JComponent field) {
                boolean defaultValue=false;
                if (bean == null) {
                    ((JCheckBox) field).setSelected(defaultValue);
                    field.setEnabled(false);
                } else {
                    // A null Boolean property shows unchecked; a non-Boolean property makes the
                    // cast throw.
                    Boolean isBooleanTrue=(Boolean) ObjectMapper.getFieldValue(fieldName, bean);
                    ((JCheckBox) field).setSelected((isBooleanTrue==null)?defaultValue:isBooleanTrue);
                    field.setEnabled(true);
                }
            }

            @Override
            public void intoBean(String fieldName, Serializable bean, JComponent field) {
                if (bean != null) {
                    // Stores a boxed Boolean matching the current tick.
                    ObjectMapper.setFieldValue(fieldName, bean, ((JCheckBox) field).isSelected());
                }
            }
            
            @Override
            protected JComponent getLabel(String name) {
                return null;
            }
        },

        CHECKBOX_INFO {
            @Override
            protected JComponent getEditor(Form<?> form, String fieldName, String arg, Serializable bean, Object[] options) {
                return new JCheckBox(arg);
            }

            @Override
            public void intoGui(String fieldName, Serializable bean, JComponent field) {
                boolean defaultValue=false;
                if (bean == null) {
                    ((JCheckBox) field).setSelected(defaultValue);
                    field.setEnabled(false);
                } else {
                    Boolean isBooleanTrue=(Boolean) ObjectMapper.getFieldValue(fieldName, bean);
                    ((JCheckBox) field).setSelected((isBooleanTrue==null)?defaultValue:isBooleanTrue);
                    // Stays disabled even when a bean is present, so the box only displays the
                    // value; intoBean writes nothing.
                    field.setEnabled(false);
                }
            }

            @Override
            public void intoBean(String fieldName, Serializable bean, JComponent field) {
               return;
            }
            
            @Override
            protected JComponent getLabel(String name) {
                return null;
            }
        },

        DROP_DOWN {
            @SuppressWarnings("unchecked")
            @Override
            protected JComponent getEditor(Form<?> form,String fieldName, String arg, Serializable bean, Object[] options) {
                // Accepted options are one Object[] or Vector of items, one ComboBoxModel, or two
                // arrays of display texts and bean values paired by index. With none of these, the
                // property type must be an enum, whose constants become the items; anything else
                // throws.
                if (options != null) {
                    if ((options.length == 1) && (options[0] instanceof Object[])) {
                        return new JComboBox<Object>((Object[]) options[0]);
                    } else if ((options.length == 1) && (options[0] instanceof Vector<?>)) {
                        return new JComboBox<Object>((Vector<Object>) options[0]);
                    } else if ((options.length == 1) && (options[0] instanceof ComboBoxModel<?>)) {
                        ComboBoxModel<Object> model=(ComboBoxModel<Object>)options[0];
                        return new JComboBox<Object>(model);
                    } else if ((options.length == 2) && (options[0] instanceof Object[]) && (options[1] instanceof Object[])) {
                        Vector<ListObjectFacade> list = new Vector<ListObjectFacade>();
                        Object[] displayValue = (Object[]) options[0];
                        Object[] truthValue = (Object[]) options[1];
                        // The value array must be at least as long as the display array, or
                        // indexing it throws.
                        int i=0;
                        for (Object value : displayValue) {
                            list.add(new ListObjectFacade(value, truthValue[i]));
                            i++;
                        }
                        return new JComboBox<ListObjectFacade>(list);
                    }
                }
                Class<?> clz = ObjectMapper.getFieldType(fieldName, bean);
                if (clz.isEnum()) {
                    return new JComboBox<Enum<?>>((Enum<?>[]) clz.getEnumConstants());
                }
                throw new RuntimeException("Action not allowed");
            }

            @Override
            public void intoGui(String fieldName, Serializable bean, JComponent field) {
                if (bean == null) {
                    ((JComboBox<?>) field).setSelectedItem(null);
                    field.setEnabled(false);
                } else {
                    JComboBox<?> combo = (JComboBox<?>) field;
                    // The first item decides which kind of items the list holds. Paired items are
                    // looked up by comparing each item's value with the property using equals, and
                    // the matching item is selected.
                    if(combo.getItemAt(0) instanceof ListObjectFacade) {
                        Object obj=ObjectMapper.getFieldValue(fieldName, bean);
                        int size=combo.getItemCount();
                        System.out.print("Setting "+obj);
                        for(int i=0;((obj!=null)&&(i<size));i++) {
                            Object setObject=combo.getItemAt(i);
                            System.out.print("Setting "+obj+" : "+((ListObjectFacade)setObject).value);
                            if(((ListObjectFacade)setObject).value.equals(obj)) {
                                combo.setSelectedItem(setObject);
                                field.setEnabled(true);
                                return;
                            }
                        }
                        // A null or unmatched value clears the selection but leaves the box
                        // enabled.
                        System.out.print("Setting Not Found");
                        combo.setSelectedItem(null);
                        field.setEnabled(true);
                    } else {
                        ((JComboBox<?>) field).setSelectedItem(ObjectMapper.getFieldValue(fieldName, bean));
                        // Plain items are selected directly with the property value.
                        field.setEnabled(true);
                    }
                }
            }

            @Override
            public void intoBean(String fieldName, Serializable bean, JComponent field) {
                if (bean != null) {
                    Object obj=((JComboBox<?>) field).getSelectedItem();
                    // For paired items the hidden value, not the display text, is written to the
                    // bean; a null selection writes null.
                    if(obj instanceof ListObjectFacade) {
                        obj=((ListObjectFacade)obj).value;
                        System.out.print("Value into bean "+obj);
                    }
                    ObjectMapper.setFieldValue(fieldName, bean, obj);
                }
            }
        },

        DROP_DOWN_INFO {
            @Override
            @SuppressWarnings("unchecked")
            protected JComponent getEditor(Form<?> form,String fieldName, String arg, Serializable bean, Object[] options) {
                // Accepts the Object[] and paired-array forms or an enum property; unlike
                // DROP_DOWN it has no Vector or ComboBoxModel form.
                if (options != null) {
                    if ((options.length == 1) && (options[0] instanceof Object[])) {
                        return new JComboBox<Object>((Object[]) options[0]);
                    } else if ((options.length == 2) && (options[0] instanceof Object[]) && (options[1] instanceof Object[])) {
                        Vector<ListObjectFacade> list = new Vector<ListObjectFacade>();
                        Object[] displayValue = (Object[]) options[0];
                        Object[] truthValue = (Object[]) options[1];
                        int i=0;
                        for (Object value : displayValue) {
                            list.add(new ListObjectFacade(value, truthValue[i]));
                            i++;
                        }
                        return new JComboBox<ListObjectFacade>(list);
                    }
                }
                Class<?> clz = ObjectMapper.getFieldType(fieldName, bean);
                if (clz.isEnum()) {
                    return new JComboBox<Enum<?>>((Enum<?>[]) clz.getEnumConstants());
                }
                throw new RuntimeException("Action not allowed");
            }

            @Override
            public void intoGui(String fieldName, Serializable bean, JComponent field) {
                if (bean == null) {
                    ((JComboBox<?>) field).setSelectedItem(null);
                    field.setEnabled(false);
                } else {
                    JComboBox<?> combo = (JComboBox<?>) field;
                    // Same lookup as DROP_DOWN, but the box is enabled only when a paired value
                    // matches; unmatched values and plain items leave it disabled.
                    if(combo.getItemAt(0) instanceof ListObjectFacade) {
                        Object obj=ObjectMapper.getFieldValue(fieldName, bean);
                        int size=combo.getItemCount();
                        for(int i=0;((obj!=null)&&(i<size));i++) {
                            Object setObject=combo.getItemAt(i);
                            if(((ListObjectFacade)setObject).value.equals(obj)) {
                                combo.setSelectedItem(setObject);
                                field.setEnabled(true);
                                return;
                            }
                        }
                        System.out.print("Setting Not Found");
                        combo.setSelectedItem(null);
                        field.setEnabled(false);
                    } else {
                        ((JComboBox<?>) field).setSelectedItem(ObjectMapper.getFieldValue(fieldName, bean));
                        field.setEnabled(false);
                    }
                }
            }

            @Override
            public void intoBean(String fieldName, Serializable bean, JComponent field) {
                // Unlike the other display-only types, this still writes the current selection
                // back to the bean.
                if (bean != null) {
                    Object obj=((JComboBox<?>) field).getSelectedItem();
                    if(obj instanceof ListObjectFacade) {
                        obj=((ListObjectFacade)obj).value;
                        System.out.print("Value into bean "+obj);
                    }
                    ObjectMapper.setFieldValue(fieldName, bean, obj);
                }
            }
        },

        ACTION {
            @Override
            public void intoGui(String fieldName, Serializable bean, JComponent field) {
                // Hands the bean to the button's FormAction, which enables the button only while
                // the bean is non-null.
                @SuppressWarnings("unchecked")
                FormAction<Serializable> formAction = (FormAction<Serializable>) ((JButton) field).getAction();
                formAction.setCurrentBean(bean);
            }
            
            @Override
            protected JComponent getEditor(Form<?> form, String fieldName, String arg, Serializable bean, Object[] options) {
                // options[0] must be a FormAction. It is bound to this form so that its
                // actionPerformed can run guiIntoBean before the subclass handler.
                @SuppressWarnings("unchecked")
                FormAction<Serializable> formAction = (FormAction<Serializable>) options[0];
                formAction.setForm(form);
                return new JButton(formAction);
            }

            @Override
            protected JComponent getLabel(String name) {
                return null;
            }

            @Override
            public void intoBean(String fieldName, Serializable bean, JComponent field) {
            }
        },

        /**
         * Both directions are delegated to the editor itself, so the component returned by
         * options[0].getComponent must also be a CustomField.
         */
        CUSTOM {
            @Override
            public void intoGui(String fieldName, Serializable bean, JComponent field) {
                ((CustomField) field).intoGui(fieldName, bean, field);
            }
            
            @Override
            protected JComponent getEditor(Form<?> form, String fieldName, String arg, Serializable bean, Object[] options) {
                return ((CustomField) options[0]).getComponent(fieldName, bean);
            }

            @Override
            public void intoBean(String fieldName, Serializable bean, JComponent field) {
                ((CustomField) field).intoBean(fieldName, bean, field);                
            }
        };

        /**
         * bean is the form's exampleBean, which several types use to look up property types; arg
         * is the label name; options carries the settings described on each constant.
         */
        protected abstract JComponent getEditor(Form<?> form, String fieldName, String arg, Serializable bean, Object[] options);

        protected boolean needsScrollPane() {
            return false;            
        }
        
        /**
         * Bold blank label used as the display component of the info and spacer types.
         */
        protected JComponent getLabel() {
            JLabel label = new JLabel();
            label.setFont(label.getFont().deriveFont(Font.BOLD));
            return label;
        }

        /**
         * Caption built from the split property name, with its foreground shifted from the
         * default. A white default (channel sum 765, over 384) becomes 153,153,153; a black
         * default (sum 0) becomes 102,102,102.
         */
        protected JComponent getLabel(String name) {
            JLabel label = new JLabel(displayName(name));
            
            // light text is darkened, dark text is lightened
            Color currentColor = label.getForeground();
            Color foreGround;
            if(currentColor.getRed() + currentColor.getGreen() + currentColor.getBlue()>384) {
                foreGround = new Color((int) (COLOR_LABEL_FACTOR * currentColor.getRed()),(int)  (COLOR_LABEL_FACTOR * currentColor.getGreen()),(int)  (COLOR_LABEL_FACTOR * currentColor.getBlue()));           
            } else {
                foreGround = new Color(255 - (int) (COLOR_LABEL_FACTOR * (255 - currentColor.getRed())), 255 - (int) (COLOR_LABEL_FACTOR * (255 - currentColor.getGreen())), 255 - (int) (COLOR_LABEL_FACTOR * (255 - currentColor.getBlue())));           
            }            
            label.setForeground(foreGround);
            return label;
        }

        /**
         * Inserts a space before each capital letter except a leading one, so firstName gives
         * first Name and URLPath gives U R L Path; letter case is left unchanged.
         */
        protected String displayName(String name) {
            String regex = "(?<!^)(?=[A-Z])";
            String[] phrase = name.split(regex);
            StringBuffer sb = new StringBuffer();
            for (String word : phrase) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(word);
            }
            return sb.toString();
        }
    }

    /**
     * Combo item that pairs the text shown, through toString, which JComboBox uses to render
     * items, with the value stored on the bean.
     */
    static class ListObjectFacade {
        Object display;
        Object value;
        
        public ListObjectFacade(Object display, Object value) {
            this.display = display;
            this.value = value;
        }
        
        @Override
        public String toString() {
            return display.toString();
        }        
    }
    
    /**
     * Button action whose form and bean are wired by FieldType.ACTION: getEditor calls setForm and
     * each intoGui calls setCurrentBean. Subclasses supply formActionPerformed.
     */
    protected abstract static class FormAction<bean> extends AbstractAction {
        private static final long serialVersionUID = 1L;

        private Form<?> form;
        private bean currentBean;

        private void setForm(Form<?> form) {
            this.form = form;
        }

        public final bean getCurrentBean() {
            return currentBean;
        }

        private void setCurrentBean(bean currentBean) {
            this.currentBean = currentBean;
            // Disabled while no bean is set, so the button cannot fire with a null bean.
            setEnabled(currentBean != null);
        }

        @Override
        public final void actionPerformed(ActionEvent e) {
            // Copies screen values into the bean and runs newBeanValues before the handler sees
            // currentBean, so the handler works on edited data.
            form.guiIntoBean();
            formActionPerformed(e, currentBean);
        }
        
        public abstract void formActionPerformed(ActionEvent e, bean currentBean);
    }

    /**
     * Bean being edited. It is null until setCurrentBean, and the editors of most types disable
     * themselves while it is null.
     */
    private bean currentBean;

    /**
     * Every field placed through addField, in insertion order, which is also the order of the
     * intoGui and intoBean calls.
     */
    private List<EditorSet> editors = new ArrayList<EditorSet>();

    /**
     * Places a JTabbedPane in a parent GridBag panel and creates one GridBag panel per tab title
     * on first use; groups added under the same title share that tab.
     */
    public class FieldTabGroup {
        private Map<String, JPanel> tabbedPanels = new HashMap<String, JPanel>();
        private JTabbedPane groupTabPanel;

        private FieldTabGroup(int gridx, int gridy, int gridwidth, int gridheight, int weightx, int weighty, JPanel panel) {
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = gridx;
            c.gridy = gridy;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.BOTH;
            c.gridheight = gridheight;
            c.gridwidth = gridwidth;
            c.weightx = weightx;
            c.weighty = weighty;
            c.insets = groupInsets;
            // The extent counters belong to the whole form, so coordinates inside a tab panel also
            // raise them.
            if (mainGridHeight < gridy + gridheight) {
                mainGridHeight = gridy + gridheight;
            }
            if (mainGridWidth < gridx + gridwidth) {
                mainGridWidth = gridx + gridwidth;
            }

            groupTabPanel = new JTabbedPane();
            // Tracks the largest weighty so far; at or above FIXED_BOTTOM_WEIGHT it stops the
            // constructor adding the bottom filler.
            if (maxVerticleWeight < weighty) {
                maxVerticleWeight = weighty;
            }
            panel.add(groupTabPanel, c);
        }

        
        public FieldGroup addFieldGroup(String tab, String title, int gridx, int gridy, int gridwidth, int gridheight) {
            // Weights default to 1 in both directions.
            return addFieldGroup(tab, title, gridx, gridy, gridwidth, gridheight, 1, 1);
        }

        public FieldGroup addFieldGroup(String tab, String title, int gridx, int gridy, int gridwidth, int gridheight, int weightx, int weighty) {
            JPanel tabPanel;
            // Reusing a tab title adds to the existing tab panel instead of creating a second tab.
            if(tabbedPanels.containsKey(tab)) {
                tabPanel = tabbedPanels.get(tab);
            } else {
                tabPanel= new JPanel(new GridBagLayout());
                tabbedPanels.put(tab, tabPanel);
                groupTabPanel.addTab(tab, tabPanel);
            }
            return new FieldGroup(title, gridx, gridy, gridwidth, gridheight, weightx, weighty, tabPanel);
        }

        public FieldTabGroup addFieldTabGroup(String tab, int gridx, int gridy, int gridwidth, int gridheight) {
            return addFieldTabGroup(tab, gridx, gridy, gridwidth, gridheight, 1, 1);
        }

        public FieldTabGroup addFieldTabGroup(String tab, int gridx, int gridy, int gridwidth, int gridheight, int weightx, int weighty) {
            JPanel tabPanel;
            if(tabbedPanels.containsKey(tab)) {
                tabPanel = tabbedPanels.get(tab);
            } else {
                tabPanel= new JPanel(new GridBagLayout());
                tabbedPanels.put(tab, tabPanel);
                groupTabPanel.addTab(tab, tabPanel);
            }
            return new FieldTabGroup(gridx, gridy, gridwidth, gridheight, weightx, weighty, tabPanel);
        }
    }

    /**
     * Panel of captioned fields placed in a parent GridBag panel; the coordinates given to
     * addField are relative to this panel.
     */
    public class FieldGroup {

        /**
         * Spacing around each caption and editor cell inside the group; placing the group itself
         * uses the form's groupInsets.
         */
        private Insets insets = new Insets(2, 2, 2, 2);
        private JPanel groupPanel;

        private FieldGroup(String title, int gridx, int gridy, int gridwidth, int gridheight, int weightx, int weighty, JPanel panel) {
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = gridx;
            c.gridy = gridy;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.BOTH;
            c.gridheight = gridheight;
            c.gridwidth = gridwidth;
            c.weightx = weightx;
            c.weighty = weighty;
            c.insets = groupInsets;
            if (mainGridHeight < gridy + gridheight) {
                mainGridHeight = gridy + gridheight;
            }
            if (mainGridWidth < gridx + gridwidth) {
                mainGridWidth = gridx + gridwidth;
            }

            groupPanel = new JPanel(new GridBagLayout());
            // An untitled group gets no border and border stays null, so setTitle needs a group
            // created with a title.
            if (title != null) {
                border = BorderFactory.createTitledBorder(title);
            }
            groupPanel.setBorder(border);                
            if (maxVerticleWeight < weighty) {
                maxVerticleWeight = weighty;
            }
            panel.add(groupPanel, c);
        }

        private TitledBorder border;

        public EditorSet addField(String fieldName, FieldType fieldType, int gridx, int gridy, int gridwidth, int gridheight) {
            return addField(fieldName, fieldType, gridx, gridy, gridwidth, gridheight, null);
        }

        public EditorSet addField(String field, String arg, FieldType fieldType, int gridx, int gridy, int gridwidth, int gridheight) {
            return addField(field, arg, fieldType, gridx, gridy, gridwidth, gridheight, null);
        }

        /**
         * Adds the combo with default constraints and returns an EditorSet without recording it in
         * editors, so the combo takes no part in bean syncing.
         */
        public EditorSet addComboBox(JComboBox comboBox) {
            groupPanel.add(comboBox);
            return new EditorSet(comboBox, null, null, FieldType.DROP_DOWN, 1, 0);
        }

        /**
         * The property name doubles as the label name.
         */
        public EditorSet addField(String fieldName, FieldType fieldType, int gridx, int gridy, int gridwidth, int gridheight,Object[] options) {
            return addField(fieldName, fieldName, fieldType, gridx, gridy, gridwidth, gridheight, options);
        }
        
        /**
         * Blank label in column 0 whose weighty of 1000 takes nearly all spare height in the
         * group, pushing the rows above it up.
         */
        public void addVerticleSpacer(int gridy) {
            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.EAST;
            c.fill = GridBagConstraints.NONE;
            c.gridheight = 1;
            c.gridwidth = 1;
            c.gridx = 0;
            c.gridy = gridy;
            c.weightx = 0.0D;
            c.weighty = 1000.0D;
            c.insets = insets;
            groupPanel.add(new JLabel(" "), c);
        }
        
        /**
         * The caption goes at (gridx, gridy) in one cell with no stretch; the editor follows in
         * the next column with the requested span and weight 1, so it takes spare space. Types
         * that return a null caption put the editor at gridx itself.
         */
        public EditorSet addField(String fieldName, String labelName, FieldType fieldType, int gridx, int gridy, int gridwidth, int gridheight, Object[] options) {
            int editorW = 0;
            int editorH = 0;
            JComponent label = fieldType.getLabel(labelName);
            JComponent editor = fieldType.getEditor(Form.this, fieldName, labelName, exampleBean, options);

            GridBagConstraints c = new GridBagConstraints();
            if (label != null) {
                if (fieldType != FieldType.SPACER) {
                    c.anchor = GridBagConstraints.EAST;
                    c.fill = GridBagConstraints.NONE;
                } else {
                    c.anchor = GridBagConstraints.WEST;
                    c.fill = GridBagConstraints.HORIZONTAL;
                }
                c.gridheight = 1;
                c.gridwidth = 1;
                c.gridx = gridx;
                c.gridy = gridy;
                c.weightx = 0.0D;
                c.weighty = 0.0D;
                c.insets = insets;
                // With a fixed first-column width, captions in column 0 share that preferred width
                // so editors line up across groups; the height keeps the caption's own preferred
                // value.
                if ((gridx == 0) && (firstColumnPrefferdWidth != -1)) {
                    label.setPreferredSize(new Dimension(firstColumnPrefferdWidth, label.getPreferredSize().height));
                }
                groupPanel.add(label, c);
                gridx++;
                editorW = 1;
                editorH = 1;
            }

            if (editor != null) {
                // With a caption, gridwidth 2 and gridheight 1 give w 3 and h 1; without one they
                // give w 2 and h 0.
                editorW += gridwidth;
                editorH += gridheight - 1;
                c.gridx = gridx;
                c.gridy = gridy;
                c.anchor = GridBagConstraints.NORTHWEST;
                c.fill = GridBagConstraints.BOTH;
                c.gridheight = gridheight;
                c.gridwidth = gridwidth;
                c.weightx = 1.0D;
                c.weighty = 1.0D;
                c.insets = insets;
                // The group holds the scroll pane, while the EditorSet keeps the inner component,
                // so syncing still reaches the text area.
                if (fieldType.needsScrollPane()) {
                    groupPanel.add(new JScrollPane(editor), c);
                } else {
                    groupPanel.add(editor, c);                    
                }
            }

            EditorSet set = new EditorSet(editor, fieldName, label, fieldType, editorW, editorH);
            editors.add(set);
            return set;
        }

        public void setTitle(String string) {
            border.setTitle(string);
        }
    }    

    /**
     * Rows and columns covered by groups placed so far; the constructor puts its filler row at
     * mainGridHeight, spanning mainGridWidth.
     */
    private int mainGridHeight = 0;
    private int mainGridWidth = 0;
    private int maxVerticleWeight = 0;
    /**
     * Insets for group and tab-group cells and for the filler row. Groups read the value when they
     * are created, so setGroupInsets must come before them in initForm.
     */
    private Insets groupInsets = new Insets(2, 2, 2, 2);
    /**
     * -1 means captions keep their natural width.
     */
    private int firstColumnPrefferdWidth = -1;
    /**
     * Passed to getEditor while fields are built; syncing uses currentBean instead.
     */
    private bean exampleBean;

    protected void setGroupInsets(Insets groupInsets) {
        this.groupInsets = groupInsets;
    }

    protected Form(bean exampleBean) {
        this(exampleBean, -1);
    }

    /**
     * initForm runs inside this constructor, after Form's own fields are set but before any
     * subclass constructor body or subclass field initializer, so initForm can rely only on state
     * set up by Form.
     */
    protected Form(bean exampleBean, int firstColumnPreferdWidth) {
        super(new GridBagLayout());
        this.firstColumnPrefferdWidth = firstColumnPreferdWidth;
        this.exampleBean = exampleBean;
        initForm();

        // Adds an empty row below everything with weight 200, which takes spare height so groups
        // stay at the top. Groups at rows 0 and 1 with weighty 1 give mainGridHeight 2, so the
        // filler sits at row 2 and gets about 200/202 of the slack.
        if (maxVerticleWeight < FIXED_BOTTOM_WEIGHT) {
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = mainGridHeight;
            c.anchor = GridBagConstraints.EAST;
            c.fill = GridBagConstraints.BOTH;
            c.gridheight = 1;
            c.gridwidth = mainGridWidth;
            c.weightx = 1.0D;
            c.weighty = FIXED_BOTTOM_WEIGHT;
            c.insets = groupInsets;
            add(new JLabel(""), c);            
        }
    }

    /**
     * Hook run after screen values are copied into the bean, except through guiIntoBean(false) or
     * getCurrentBean.
     */
    abstract public void newBeanValues();
    
    /**
     * Hook run after every beanIntoGui pass.
     */
    abstract public void newScreenValues();

    /**
     * Registers focus listeners on all editors so that losing focus applies the gui values to the bean,
     * then applies the current values to the bean and calls newBeanValues.
     */
    public void updateBeanOnLostFocus() {
        // Each call adds another listener per editor, so repeated calls make every focus loss sync
        // more than once. For scroll-wrapped editors the listener goes on the inner component.
        for (EditorSet editorSet : editors) {
            JComponent component = editorSet.getEditor();
            if (component != null) {
                component.addFocusListener(new FocusListener() {
                    @Override
                    public void focusLost(FocusEvent e) {
                        // A focus loss copies every field, not just this one, and runs
                        // newBeanValues.
                        guiIntoBean();
                    }
                    @Override
                    public void focusGained(FocusEvent e) {
                    }
                });
                // Each field is also synced at once, before newBeanValues runs a single time at
                // the end.
                editorSet.getType().intoBean(editorSet.getField(), currentBean, editorSet.getEditor());
            }
        }
        newBeanValues();
    }
    
    /**
     * @param includeNewBeanValues
     * this will apply the values on the form to the bean.
     * includeNewBeanValues determines if it will call the newBeanValues method to make changes to bean values
     */
    public void guiIntoBean(boolean includeNewBeanValues) {
        // With a null currentBean the writing types shown skip the write, while CUSTOM passes the
        // null on to its component.
        for (EditorSet editorSet : editors) {
            editorSet.getType().intoBean(editorSet.getField(), currentBean, editorSet.getEditor());
        }
        if (includeNewBeanValues) {
            newBeanValues();
        }
    }
    public void guiIntoBean() {
        guiIntoBean(true);
    }
    
    /**
     * Every type's intoGui runs before newScreenValues, so the hook sees a fully populated screen.
     * Types that enable on a non-null bean undo an earlier setEnabled(false) here.
     */
    public void beanIntoGui() {
        for (EditorSet editorSet : editors) {
            editorSet.getType().intoGui(editorSet.getField(), currentBean, editorSet.getEditor());
        }
        newScreenValues();        
    }

    abstract protected void initForm();

    public bean getCurrentBean() {
        // Pulls screen edits into the bean first but skips newBeanValues, so reading the bean does
        // not fire that hook.
        guiIntoBean(false);
        return currentBean;
    }

    public void setCurrentBean(bean currentBean) {
        // Storing the bean first matters because beanIntoGui reads currentBean.
        this.currentBean = currentBean;
        beanIntoGui();
    }

    @Override
    public void setEnabled(boolean enabledStatus) {
        super.setEnabled(enabledStatus);
        for (EditorSet editorSet : editors) {
            if (editorSet.editor != null) {
                editorSet.editor.setEnabled(enabledStatus);
            }
        }
    }

    public List<EditorSet> getEditorSets() {
        // Returns the list the form itself iterates, so changes made by callers affect syncing.
        return editors;
    }

    protected FieldGroup addFieldGroup(int gridx, int gridy, int gridwidth, int gridheight) {
        return addFieldGroup(gridx, gridy, gridwidth, gridheight, 1, 1);
    }

    protected FieldGroup addFieldGroup(int gridx, int gridy, int gridwidth, int gridheight, int weightx, int weighty) {
        // Untitled groups are placed directly on the form panel.
        FieldGroup group = new FieldGroup(null, gridx, gridy, gridwidth, gridheight, weightx, weighty, this);
        return group;
    }

    protected FieldGroup addFieldGroup(String title, int gridx, int gridy, int gridwidth, int gridheight) {
        return addFieldGroup(title, gridx, gridy, gridwidth, gridheight, 1, 1);
    }

    protected FieldGroup addFieldGroup(String title, int gridx, int gridy, int gridwidth, int gridheight, int weightx, int weighty) {
        FieldGroup group = new FieldGroup(title, gridx, gridy, gridwidth, gridheight, weightx, weighty, this);
        return group;
    }

    protected FieldTabGroup addFieldTabGroup(int gridx, int gridy, int gridwidth, int gridheight) {
        return addFieldTabGroup(gridx, gridy, gridwidth, gridheight, 1, 1);
    }

    protected FieldTabGroup addFieldTabGroup(int gridx, int gridy, int gridwidth, int gridheight, int weightx, int weighty) {
        // The tab group's JTabbedPane is placed directly on the form panel.
        FieldTabGroup group = new FieldTabGroup( gridx, gridy, gridwidth, gridheight, weightx, weighty, this);
        return group;
    }
}
