/*
 * A date field with a popup month calendar, both kept in step through setDate, which lets "date"
 * listeners veto a change before the stored date and the field change. A date committed in the
 * field reaches setDate through fieldValueChanged, and a clicked day button calls setDate
 * directly. The popup's header and grid are built once; showCalendar and the month buttons move
 * shownMonth and call updateDays, which rebuilds the day grid. Every stored date goes through
 * dayOf, so it is midnight or null, and equals comparisons between days work.
 */
package brivomex.swingutils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;

import brivomex.Common;

/**
 * A date field with a button that opens a month calendar. A change of the date fires the bound
 * property "date"; dates are kept without the time of day.
 */
public class SBDatePicker extends JPanel {

    private Date date;
    /**
     * Non-lenient, so an impossible date such as month 13 is rejected instead of rolled over.
     */
    private final SimpleDateFormat format;
    private final JFormattedTextField dateField;
    private final JButton calendarButton;
    private final JPopupMenu popup = new JPopupMenu();
    /**
     * Zero rows and seven columns: one column per weekday, with rows added as the grid fills.
     */
    private final JPanel daysPanel = new JPanel(new GridLayout(0, 7, 1, 1));
    private final JLabel monthLabel = new JLabel("", SwingConstants.CENTER);
    /**
     * The first day of the month shown in the calendar.
     */
    private final Calendar shownMonth = Calendar.getInstance();

    public SBDatePicker(Date date) {
        super(new GridBagLayout());
        setOpaque(false);
        this.date = dayOf(date);
        format = createFormat();

        dateField = new JFormattedTextField(new DefaultFormatterFactory(new DateFormatter(format)));
        dateField.setColumns(10);
        dateField.setValue(this.date);
        // Fires only when the formatted field commits a new value, not on each keystroke.
        dateField.addPropertyChangeListener("value", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                fieldValueChanged();
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(dateField, gridBagConstraints);

        calendarButton = new JButton("...");
        calendarButton.setToolTipText("Choose a date");
        calendarButton.setMargin(new Insets(1, 4, 1, 4));
        calendarButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showCalendar();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        add(calendarButton, gridBagConstraints);

        popup.add(createCalendarPanel());
    }

    public Date getDate() {
        return date;
    }

    /**
     * Sets the date (null empties the field). Listeners of "date" may veto the change.
     */
    public void setDate(Date date) throws PropertyVetoException {
        Date old = this.date;
        Date newDate = dayOf(date);
        // A veto throws here before anything is assigned, so the date and the field keep their old
        // values.
        fireVetoableChange("date", old, newDate);
        this.date = newDate;
        // This fires the field's "value" change, but fieldValueChanged then finds the day equal to
        // date and returns, so setDate does not recurse.
        dateField.setValue(newDate);
        firePropertyChange("date", old, newDate);
    }

    /**
     * The company's short date format when it can write and read back a date, else MM-dd-yyyy.
     */
    private static SimpleDateFormat createFormat() {
        try {
            // Cloned so setLenient does not change the shared format; the check formats today and
            // parses it back, so a pattern that loses part of the date fails the equals test and
            // the fallback is used.
            SimpleDateFormat f = (SimpleDateFormat) Common.shortDateFormat.clone();
            f.setLenient(false);
            Date today = dayOf(new Date());
            if (today.equals(dayOf(f.parse(f.format(today))))) {
                return f;
            }
        } catch (Exception e) {
            // not usable
        } catch (LinkageError e) {
            // Common could not be loaded
        }
        SimpleDateFormat f = new SimpleDateFormat("MM-dd-yyyy");
        f.setLenient(false);
        return f;
    }

    private static Date dayOf(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * A date typed in the field (committed with Enter or on leaving it) becomes the date.
     */
    private void fieldValueChanged() {
        Date typed = (Date) dateField.getValue();
        // Null counts as equal to null; other values are compared by day only.
        if (typed == null ? date == null : dayOf(typed).equals(date)) {
            return;
        }
        try {
            setDate(typed);
        } catch (PropertyVetoException ex) {
            // A vetoed date is replaced in the field by the kept one.
            dateField.setValue(date);
        }
    }

    private JPanel createCalendarPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 4));
        panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        JPanel header = new JPanel(new BorderLayout());
        JButton previous = new JButton("<");
        previous.setMargin(new Insets(1, 4, 1, 4));
        previous.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Calendar.add carries across the year, so January goes back to December of the
                // year before.
                shownMonth.add(Calendar.MONTH, -1);
                updateDays();
            }
        });
        JButton next = new JButton(">");
        next.setMargin(new Insets(1, 4, 1, 4));
        next.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                shownMonth.add(Calendar.MONTH, 1);
                updateDays();
            }
        });
        monthLabel.setFont(monthLabel.getFont().deriveFont(Font.BOLD));
        header.add(previous, BorderLayout.WEST);
        header.add(monthLabel, BorderLayout.CENTER);
        header.add(next, BorderLayout.EAST);

        panel.add(header, BorderLayout.NORTH);
        panel.add(daysPanel, BorderLayout.CENTER);
        return panel;
    }

    private void showCalendar() {
        // Opens on today's month when no date is set.
        shownMonth.setTime(date == null ? new Date() : date);
        updateDays();
        popup.pack();
        popup.show(this, 0, getHeight());
    }

    /**
     * Fills the calendar with the day names and the days of the shown month.
     */
    private void updateDays() {
        daysPanel.removeAll();
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        monthLabel.setText(new SimpleDateFormat("MMMM yyyy").format(shownMonth.getTime()));

        // The array is indexed by the Calendar day constants 1 (SUNDAY) to 7 (SATURDAY); index 0
        // is unused.
        String[] dayNames = new DateFormatSymbols().getShortWeekdays();
        int firstDayOfWeek = shownMonth.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            // Rotates the week to start at the locale's first day, e.g. first day MONDAY (2): i=0
            // gives 2 (Monday), i=6 gives 7%7+1=1 (Sunday).
            int day = (firstDayOfWeek - 1 + i) % 7 + 1;
            daysPanel.add(new JLabel(dayNames[day], SwingConstants.CENTER));
        }
        // Empty cells before day 1, e.g. a month starting on Wednesday (4) with first day MONDAY
        // (2): (4-2+7)%7=2 blanks, so day 1 falls in the third column.
        int blanks = (shownMonth.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        for (int i = 0; i < blanks; i++) {
            daysPanel.add(new JLabel());
        }
        // A copy, so setting the day below leaves shownMonth on day 1.
        Calendar day = (Calendar) shownMonth.clone();
        int days = shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            final Date chosen = dayOf(day.getTime());
            JButton dayButton = new JButton(Integer.toString(d));
            dayButton.setMargin(new Insets(1, 1, 1, 1));
            // Marks the stored date; with no date set, equals(null) is false and no day is marked.
            if (chosen.equals(date)) {
                dayButton.setForeground(Color.BLUE);
                dayButton.setFont(dayButton.getFont().deriveFont(Font.BOLD));
            }
            dayButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Hidden first, so the popup closes even when the change is vetoed.
                    popup.setVisible(false);
                    try {
                        setDate(chosen);
                    } catch (PropertyVetoException ex) {
                        // the date stays as it was
                    }
                }
            });
            daysPanel.add(dayButton);
        }
        daysPanel.revalidate();
        daysPanel.repaint();
        // Packed again because the grid's row count changes from month to month.
        popup.pack();
    }
}
