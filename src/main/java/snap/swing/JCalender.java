package snap.swing;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/** A month of day buttons for picking a date; editDate shows it in a modal dialog. */
public class JCalender extends JPanel {
	private static final long serialVersionUID = 1L;
	private static final SimpleDateFormat TITLE = new SimpleDateFormat("MMMM yyyy");
	
	// Instance vars
	private Calendar _month = Calendar.getInstance();
	private Date _date;
	private JLabel _title = new JLabel("", SwingConstants.CENTER);
	private JPanel _days = new JPanel(new GridLayout(0, 7));

/** Constructor, showing the month of the given date (today when null). */
public JCalender(Date aDate)
{
	super(new BorderLayout());
	if(aDate!=null) _month.setTime(aDate);
	
	// Create month navigation buttons
	JButton prevButton = new JButton("<"), nextButton = new JButton(">");
	prevButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) { _month.add(Calendar.MONTH, -1); showMonth(); }
	});
	nextButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) { _month.add(Calendar.MONTH, 1); showMonth(); }
	});
	JPanel header = new JPanel(new BorderLayout());
	header.add(prevButton, BorderLayout.WEST);
	header.add(_title, BorderLayout.CENTER);
	header.add(nextButton, BorderLayout.EAST);
	
	add(header, BorderLayout.NORTH);
	add(_days, BorderLayout.CENTER);
	showMonth();
}

/** Returns the picked date, or null when no day was clicked. */
public Date getDate()  { return _date; }

/** Fills the title and the grid of day buttons for the shown month. */
private void showMonth()
{
	_title.setText(TITLE.format(_month.getTime()));
	_days.removeAll();
	
	// Weekday names, starting at the locale's first day of week
	String names[] = new DateFormatSymbols().getShortWeekdays();
	int first = _month.getFirstDayOfWeek();
	for(int i=0; i<7; i++)
		_days.add(new JLabel(names[(first-1+i)%7+1], SwingConstants.CENTER));
	
	// Blank cells up to the first day of the month
	Calendar day1 = (Calendar)_month.clone();
	day1.set(Calendar.DAY_OF_MONTH, 1);
	for(int i=(day1.get(Calendar.DAY_OF_WEEK)-first+7)%7; i>0; i--)
		_days.add(new JLabel());
	
	// A click on a day picks it (keeping the time of day) and closes the dialog
	for(int d=1; d<=day1.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
		final int day = d;
		JButton button = new JButton("" + d);
		button.setMargin(new Insets(1, 1, 1, 1));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_month.set(Calendar.DAY_OF_MONTH, day);
				_date = _month.getTime();
				SwingUtilities.getWindowAncestor(JCalender.this).dispose();
			}
		});
		_days.add(button);
	}
	_days.revalidate();
	_days.repaint();
}

/** Shows a modal calendar by the anchor; returns the picked date, or the given one on cancel. */
public static Date editDate(Date aDate, JComponent anAnchor)
{
	JCalender calender = new JCalender(aDate);
	final JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(anAnchor), "Date", Dialog.ModalityType.APPLICATION_MODAL);
	JButton cancelButton = new JButton("Cancel");
	cancelButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) { dialog.dispose(); }
	});
	dialog.add(calender, BorderLayout.CENTER);
	dialog.add(cancelButton, BorderLayout.SOUTH);
	dialog.pack();
	dialog.setLocationRelativeTo(anAnchor);
	
	// Blocks until a day is clicked or the dialog is closed
	dialog.setVisible(true);
	return calender.getDate()!=null? calender.getDate() : aDate;
}

}
