package com.valrora.control.progressBar;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Timer;

/** A spinner of bars painted in the centre of its host while it runs. */
public class XInfiniteProgressAnimation {
	private static final int BARS = 12;

	private final JComponent host;
	private final Timer timer;
	private int step;

	public XInfiniteProgressAnimation(JComponent host) {
		this.host = host;
		timer = new Timer(80, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				step = (step + 1) % BARS;
				XInfiniteProgressAnimation.this.host.repaint();
			}
		});
	}

	public void start() {
		timer.start();
	}

	public void stop() {
		timer.stop();
	}

	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.translate(host.getWidth() / 2, host.getHeight() / 2);
		for (int i = 0; i < BARS; i++) {
			// the bar of the current step is the darkest, the ones behind it fade out
			int age = (step - i + BARS) % BARS;
			g2d.setColor(new Color(90, 90, 90, 255 - age * 200 / BARS));
			g2d.fillRoundRect(7, -2, 9, 4, 4, 4);
			g2d.rotate(2 * Math.PI / BARS);
		}
		g2d.dispose();
	}
}
