package com.valrora.mobilecommande.gui;

import com.valrora.mobilecommande.Starter;
import com.valrora.mobilecommande.SysTools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.MaskFormatter;

/**
 * Modal date chooser. DATE shows one field with today and yesterday, PERIODE shows two fields with
 * range presets, and DATE_LIMITED shows no field and only today.
 */
public class AskDateDialog extends JDialog
{

	JFrame owner;
	JButton cmbOk;
	panelAskDate dateChooser;
	private int selectionMode;

	public static final int DATE = 0;
	public static final int PERIODE = 1;
	public static final int DATE_LIMITED = 2;

	public AskDateDialog(JFrame owner, int selection)
	{
		// The dialog is modal, so setVisible(true) in showDiag() blocks until the dialog is
		// disposed.
		super(owner, SysTools.getLang("date_chooser_title"), true);
		this.owner = owner;
		selectionMode = selection;
		initComponent();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(270, 300);

	}

	private void initComponent()
	{
		dateChooser = new panelAskDate(this);
		setContentPane(dateChooser);
	}

	/**
	 * Returns {start, end} with end at 23:59:59 of its day. Returns null after Cancel, Escape or
	 * closing the window, or when no text ever parsed.
	 */
	public Date[] showDiag()
	{
		positionDialogRelativeToParent();
		setVisible(true);
		return dateChooser.getReturnValue();
	}

	// centre la fenêtre sur l'écran
	private void positionDialogRelativeToParent()
	{
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation(dim.width / 2 - getSize().width / 2, dim.height / 2 - getSize().height / 2);
	}

	private class panelAskDate extends JPanel implements ActionListener
	{

		private JFormattedTextField txtDate1; // date de start
		private JFormattedTextField txtDate2; // date de stop
		private JList defineDateList;
		private Date[] returnValue;

		private AskDateDialog owner;
		/**
		 * One calendar is shared by all preset clicks. Each preset moves it, so it is reset to now
		 * after every click.
		 */
		private Calendar cal = Calendar.getInstance();
		private Date date1, date2;
		/**
		 * SimpleDateFormat is lenient by default: day 32 of a month rolls into the next month
		 * instead of failing.
		 */
		private DateFormat format = new SimpleDateFormat("dd-MM-yyyy");
		private JButton cmbOk, cmbNon;

		private Dimension DIM_28X28 = new Dimension(28, 28);

		public panelAskDate(AskDateDialog owner)
		{
			this.owner = owner;
			initComponent();
		}

		private void initComponent()
		{
			cmbOk = new JButton(new ImageIcon(Starter.class.getResource("image/ok.png")));
			cmbNon = new JButton(new ImageIcon(Starter.class.getResource("image/annuler.png")));
			cmbOk.addActionListener(this);
			cmbNon.addActionListener(this);

			JPanel okNonPanel = new JPanel();
			okNonPanel.setName("epanel.valid.panel");
			okNonPanel.setLayout(new BorderLayout());
			okNonPanel.add(cmbNon, BorderLayout.EAST);
			okNonPanel.add(cmbOk, BorderLayout.CENTER);

			JPanel mainPanel = new JPanel();

			try
			{
				date1 = new Date();
				date2 = new Date();
				txtDate1 = new JFormattedTextField(new MaskFormatter("##-##-####"));
				txtDate2 = new JFormattedTextField(new MaskFormatter("##-##-####"));
				txtDate1.setText(format.format(date1));
				txtDate2.setText(format.format(date2));

				String[] selection;
				// Positions are absolute because mainPanel uses a null layout.
				if (owner.selectionMode == PERIODE)
				{
					txtDate1.setBounds(20, 20, 100, 20);
					txtDate2.setBounds(txtDate1.getWidth() + 30, 20, 100, 20);

					selection = new String[]
					{ SysTools.getLang("date_today"), SysTools.getLang("date_yesterday"),
							SysTools.getLang("date_thisweek"), SysTools.getLang("date_lastweek"), SysTools.getLang("date_thismonth"),
							SysTools.getLang("date_lastmonth"), SysTools.getLang("date_thisquarter"), SysTools.getLang("date_lastquarter"),
							SysTools.getLang("date_thisyear"), SysTools.getLang("date_default") };
				}
				else if (owner.selectionMode == DATE)
				{
					txtDate1.setBounds(75, 20, 100, 20);
					// In DATE mode the end date still comes from the hidden txtDate2, which list
					// clicks keep equal to the start.
					txtDate2.setVisible(false);
					selection = new String[]
					{ SysTools.getLang("date_today"), SysTools.getLang("date_yesterday") };
				}
				else
				{
					txtDate1.setVisible(false);
					txtDate2.setVisible(false);
					selection = new String[]
					{ SysTools.getLang("date_today") };
				}

				KeyListener enterKeyListener = new KeyListener()
				{

					public void keyPressed(KeyEvent e)
					{
						switch (e.getKeyCode())
						{
						// Enter accepts and Escape cancels, but only while a date field has focus.
						// In DATE_LIMITED mode only the buttons remain.
						case KeyEvent.VK_ENTER:
							setDateValue();
							closeMe();
							break;
						case KeyEvent.VK_ESCAPE:
							setReturnValue(null);
							closeMe();
							break;
						}
					}

					public void keyReleased(KeyEvent e)
					{
					}

					public void keyTyped(KeyEvent e)
					{
					}

				};
				txtDate1.addKeyListener(enterKeyListener);
				txtDate2.addKeyListener(enterKeyListener);

				defineDateList = new JList(selection);
				defineDateList.setSelectedIndex(0);
				MouseListener mouseListener = new MouseAdapter()
				{
					@Override
					public void mouseClicked(MouseEvent mouseEvent)
					{
						// Each case matches a position in the selection array, so reordering the
						// labels requires reordering the cases.
						switch (defineDateList.getSelectedIndex())
						{
						case 0: // aujourd'hui
							date1 = cal.getTime();
							date2 = cal.getTime();
							break;
						case 1: // hier
							cal.add(Calendar.DATE, -1);
							date1 = cal.getTime();
							date2 = cal.getTime();
							break;
						case 2: // cette semaine
							// MONDAY is resolved inside the calendar's locale week, whose first
							// day depends on the locale.
							cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
							date1 = cal.getTime();
							cal.add(Calendar.DATE, 6);
							date2 = cal.getTime();
							break;
						case 3: // semaine dernière
							// Goes back to the previous Sunday, first stepping off today if today
							// is a Sunday, then takes the Monday six days before it. On a
							// Wednesday the end is 3 days back and the start 9 days back.
							if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
							{
								cal.add(Calendar.DATE, -1);
							}
							while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
							{
								cal.add(Calendar.DATE, -1);
							}
							date2 = cal.getTime();
							cal.add(Calendar.DATE, -6);
							date1 = cal.getTime();
							break;
						case 4: // ce mois-ci
							// Rolling DATE back from day 1 wraps to the last day of the same month
							// without changing the month, for example day 30 in a 30-day month.
							cal.set(Calendar.DATE, 1);
							date1 = cal.getTime();
							cal.roll(Calendar.DATE, -1);
							date2 = cal.getTime();
							break;
						case 5: // mois dernier
							cal.add(Calendar.MONTH, -1);
							cal.set(Calendar.DATE, 1);
							date1 = cal.getTime();
							cal.roll(Calendar.DATE, -1);
							date2 = cal.getTime();
							break;
						case 6: // trimestre courant
							for (int i = 1; i <= 3; i++)
							{
								// MONTH is 0-based, so i is the number of months left in the
								// quarter including this one: January gives 3, February 2, March
								// 1. For May (4), 4 + 2 = 6 gives i = 2, so the quarter runs April
								// to June.
								if ((cal.get(Calendar.MONTH) + i) % 3 == 0)
								{
									switch (i)
									{
									case 1: // cas mars
										System.out.println(cal.get(Calendar.MONTH) + " " + i);
										cal.add(Calendar.MONTH, -2); // fait debuter
																		// le tri à
																		// janvier
										cal.set(Calendar.DATE, 1);
										date1 = cal.getTime();
										cal.add(Calendar.MONTH, 2);
										cal.roll(Calendar.DATE, -1);
										date2 = cal.getTime();
										break;
									case 2: // cas février
										System.out.println(cal.get(Calendar.MONTH) + " " + i);
										cal.add(Calendar.MONTH, -1); // fait
																		// debuter le
																		// tri à
																		// janvier
										cal.set(Calendar.DATE, 1);
										date1 = cal.getTime();
										cal.add(Calendar.MONTH, 2);
										cal.roll(Calendar.DATE, -1);
										date2 = cal.getTime();
										break;
									case 3: // cas janvier
										System.out.println(cal.get(Calendar.MONTH) + " " + i);
										cal.set(Calendar.DATE, 1);
										date1 = cal.getTime();
										cal.add(Calendar.MONTH, 2);
										cal.roll(Calendar.DATE, -1);
										date2 = cal.getTime();
										break;
									}
									break;
								}
							}
							break;
						case 7: // trimestre dernier
							for (int i = 1; i <= 3; i++)
							{
								if ((cal.get(Calendar.MONTH) + i) % 3 == 0)
								{
									switch (i)
									{
									case 1: // cas mars
										System.out.println(cal.get(Calendar.MONTH) + " " + i);
										// Goes back three months further than the current quarter
										// start. For May, i = 2 gives -4, so the range is January
										// to March.
										cal.add(Calendar.MONTH, -5);
										cal.set(Calendar.DATE, 1);
										date1 = cal.getTime();
										cal.add(Calendar.MONTH, 2);
										cal.roll(Calendar.DATE, -1);
										date2 = cal.getTime();
										break;
									case 2: // cas février
										System.out.println(cal.get(Calendar.MONTH) + " " + i);
										cal.add(Calendar.MONTH, -4);
										cal.set(Calendar.DATE, 1);
										date1 = cal.getTime();
										cal.add(Calendar.MONTH, 2);
										cal.roll(Calendar.DATE, -1);
										date2 = cal.getTime();
										break;
									case 3: // cas janvier
										System.out.println(cal.get(Calendar.MONTH) + " " + i);
										cal.add(Calendar.MONTH, -3);
										cal.set(Calendar.DATE, 1);
										date1 = cal.getTime();
										cal.add(Calendar.MONTH, 2);
										cal.roll(Calendar.DATE, -1);
										date2 = cal.getTime();
										break;
									}
									break;
								}
							}
							break;
						case 8: // cette année
							cal.set(Calendar.MONTH, Calendar.JANUARY);
							cal.set(Calendar.DAY_OF_MONTH, 1);
							date1 = cal.getTime();
							// Rolling MONTH back from January wraps to December of the same year,
							// and rolling DATE back from day 1 then gives the 31st.
							cal.roll(Calendar.MONTH, -1);
							cal.roll(Calendar.DATE, -1);
							date2 = cal.getTime();
							break;
						case 9:
							// The default preset spans from the first day of year 2000 to the last
							// day of December 2999. The day is still 1 when rolled back.
							cal.set(Calendar.YEAR, 2000);
							cal.set(Calendar.MONTH, Calendar.JANUARY);
							cal.set(Calendar.DAY_OF_MONTH, 1);
							date1 = cal.getTime();
							cal.set(Calendar.YEAR, 2999);
							cal.set(Calendar.MONTH, Calendar.DECEMBER);
							cal.roll(Calendar.DATE, -1);
							date2 = cal.getTime();
							break;
						}
						txtDate1.setText(format.format(date1));
						txtDate2.setText(format.format(date2));
						cal.setTime(new Date());
					}
				};
				defineDateList.addMouseListener(mouseListener);
				JScrollPane scroll = new JScrollPane(defineDateList);
				// The list bounds serve only to size and place the scroll pane.
				defineDateList.setBounds(45, 50, 160, 200);
				scroll.setBounds(defineDateList.getX(), defineDateList.getY(), defineDateList.getWidth(), defineDateList.getHeight());

				mainPanel.setLayout(null);
				mainPanel.add(txtDate1);
				mainPanel.add(txtDate2);
				mainPanel.add(scroll);
				this.setLayout(new BorderLayout());
				this.add(mainPanel, BorderLayout.CENTER);
				this.add(okNonPanel, BorderLayout.SOUTH);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}

		public void actionPerformed(ActionEvent ae)
		{
			// OK closes the dialog even when parsing fails. The previous return value, or null, is
			// kept.
			if (ae.getSource() == cmbOk)
			{
				setDateValue();
				owner.dispose();
			}
			else if (ae.getSource() == cmbNon)
			{
				setReturnValue(null);
				closeMe();
			}
		}

		private void setDateValue()
		{
			try
			{
				date1 = format.parse(txtDate1.getText());
				date2 = format.parse(txtDate2.getText());
				// fin de journée : 23h59m59s
				date2.setTime(date2.getTime() + 86399000L);
				setReturnValue(new Date[]
				{ date1, date2 });
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}

		private void closeMe()
		{
			owner.dispose();
		}

		public Date[] getReturnValue()
		{
			return returnValue;
		}

		public void setReturnValue(Date[] returnValue)
		{
			this.returnValue = returnValue;
		}

	}

	/**
	 * Manual test: opens a PERIODE dialog on an unshown frame and prints the end date.
	 */
	public static void main(String[] args)
	{
		AskDateDialog diag = new AskDateDialog(new JFrame(), PERIODE);
		System.out.println(diag.showDiag()[1]);
	}
}
