package snap.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** A class for editing a date. */
public class JDate extends JPanel implements FocusListener {
	private static final long serialVersionUID = 1L;
	/**
	 * One pattern is shared by every JDate, so the text written by setDate is what focusLost
	 * parses back.
	 */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("dd-MMM-yyyy");
	
	// Instance vars
	private Date _date;
	private JTextField _textField = new JTextField(8);
	private JButton _dateButton = new JButton("...");
	private boolean _enabled = true;

/** Constructor. */
public JDate()
{
	super(new BorderLayout());
	
	// Configure defaults
	setOpaque(false);
	
	// Create and configure TextField
	_textField.addFocusListener(this);
	
	// Create and configure DateButton
	_dateButton.addActionListener(new ActionListener() {
		// The calendar opens on the current date, anchored to the button; its result replaces both
		// the date and the text.
		public void actionPerformed(ActionEvent e) { setDate(JCalender.editDate(_date, (JComponent)e.getSource())); }
	});
	// Not focusable, so a click does not pull focus from the text field and trigger a parse in
	// focusLost.
	_dateButton.setFocusable(false);
	
	// Add TextField and DateButton to this panel
	add(_textField, BorderLayout.CENTER);
	add(_dateButton, BorderLayout.EAST);
}

/** Returns the date. */
public Date getDate()  { return _date; }

/** Sets the date. */
public void setDate(Date aDate)
{
	// Set value, update text
	_date = aDate;
	// A null date shows as an empty field.
	_textField.setText(aDate!=null? FORMAT.format(_date) : null);
}

/** Override to set enabling for this panel to pass on to TextField and DateButton. */
public void setEnabled(boolean aValue)
{
	_enabled = aValue;
	// The field is made read-only rather than disabled, and the enabled state is kept here instead
	// of in the superclass.
	_textField.setEditable(_enabled);
	_dateButton.setEnabled(aValue);
}

/** Returns whether this panel is enabled. */
public boolean isEnabled()  { return _enabled; }

/** This method is called when text field loses focus. */
public void focusLost(FocusEvent e)
{
	try {
		// If value is empty, clear value
		if(_textField.getText()==null || _textField.getText().trim().length()==0) {
			// Blank or whitespace-only text clears the date to null.
			setDate(_date = null);
		}
		
		// Otherwise, parse value (if unparseable, highlight, refocus and beep)
		else {
			_date = FORMAT.parse(_textField.getText().trim());
			// Reformats, so the field shows the canonical form of what was typed.
			setDate(_date);
			_textField.setBackground(Color.white);
		}
	}
	
	catch(ParseException ex) {
		// On unparseable text, _date keeps its previous value.
		_textField.setBackground(Color.yellow);
		_textField.requestFocusInWindow();
		Toolkit.getDefaultToolkit().beep();
	}
}

/** This method is implemented to satisfy focusListener interface. */
public void focusGained(FocusEvent e)  { }

}
