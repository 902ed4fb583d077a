/*
 * Label that shows the current local time as hours and minutes beside a clock icon, kept current
 * by a Swing timer that the constructor starts.
 */
package com.valrora.control.windowbar;

import com.valrora.control.XControlUtil;
import com.valrora.control.XLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.SwingConstants;
import javax.swing.Timer;

public class XTimeStatus extends XLabel {
	private SimpleDateFormat df;

	public XTimeStatus() {
		super();
		setFont(XControlUtil.FONT_10_PLAIN);
		setVerticalAlignment(SwingConstants.CENTER);
		// The pattern has no seconds, so the timer ticks every second but the text only changes
		// when the minute rolls over.
		df = new SimpleDateFormat("HH:mm");
		String str = df.format(new Date());
		this.setText(str);
		this.setIcon(XControlUtil.getImageIcon("clock.png"));
		// refresh the displayed time every second
		Timer timer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String str = df.format(new Date());
				setText(str);
			}

		});
		timer.start();
	}

}
