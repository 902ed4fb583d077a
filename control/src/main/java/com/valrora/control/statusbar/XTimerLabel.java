/*
 * A white label showing the current date and time in the default locale's date-time format,
 * refreshed every second by a Swing timer started in the constructor.
 */
package com.valrora.control.statusbar;

import com.valrora.control.XLabel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.Timer;

public class XTimerLabel extends XLabel
{
	private DateFormat df;
	
	public XTimerLabel()
	{
		this.setForeground(Color.WHITE);
		df = DateFormat.getDateTimeInstance();
		
		// The Swing timer runs this listener on the event dispatch thread. The label stays empty
		// until the first tick, one second after construction.
		Timer timer = new Timer(1000,new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String dateString = df.format(new Date());
				XTimerLabel.this.setText(dateString);
			}
		});
		
		timer.start();
	}
}
