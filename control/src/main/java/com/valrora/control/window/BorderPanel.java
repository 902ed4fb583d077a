/*
 * Draws a custom frame border: a title bar with the window title, window buttons and extra
 * components, plus resizable edge and corner pieces around the frame's content. The panel lays out
 * eight BorderLabel pieces with BorderLayout: a top strip of corners around the title bar, left
 * and right edges, and a bottom strip of corners around the bottom edge. One shared
 * MouseInputAdapter records the press point and turns later drags into moves or resizes of the
 * parent Frame through handleDrag. The buttons post a closing event, iconify the frame, or call
 * maxWindow, which switches between normal, maximized and full-screen states, tracks full screen
 * in isFullScreen, and updates edge visibility and button icons. Edge cursors are refreshed by
 * setupCursor each time the panel is resized.
 */
package com.valrora.control.window;

import com.valrora.control.XControlUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.MouseInputAdapter;

public class BorderPanel extends JPanel {

	private static final long serialVersionUID = -7121803362312199285L;

	/**
	 * Thickness in pixels of the edge pieces: the fixed width of the side and corner labels and
	 * the fixed height of the bottom label.
	 */
	private static final int BORDER_SIZE = 3;
	/**
	 * Fixed preferred height of the title bar, whatever its contents ask for.
	 */
	private static final int TITLE_HEIGHT = 27;

	/**
	 * handleDrag applies a resize only while the new size stays strictly above this, so a height
	 * of 121 is accepted and 120 is rejected.
	 */
	private static final int MINIMUM = 120;

	/**
	 * One instance serves all eight labels for both button and motion events, so they all share
	 * the single lastPoint drag origin.
	 */
	private MouseInputAdapter mouseAdapter;

	// border
	private BorderLabel lblTop;
	private BorderLabel lblLeft;
	private BorderLabel lblLeftTop;
	private BorderLabel lblRight;
	private BorderLabel lblRightTop;
	private BorderLabel lblBottom;
	private BorderLabel lblBottomLeft;
	private BorderLabel lblBottomRight;

	/**
	 * Built by field initializers, which run before the constructor body, so the buttons exist
	 * when initBorder places them in the title bar.
	 */
	private JButton cmbClose = createWindowButton("window_border_close", "Close");
	private JButton cmbMax = createWindowButton("window_border_max", "Maximize");
	private JButton cmbMin = createWindowButton("window_border_min", "Minimize");
	private JButton cmbFull = createWindowButton("window_border_full", "Full Screen");

	private Image topImg = XControlUtil.getImage("window_border_top.png");

	/**
	 * Built on the first paint that shows the title and reused afterwards; nothing in this class
	 * sets it back to null.
	 */
	private Image titleShadown = null;

	private JPanel customButtonPanel;

	/**
	 * Every handler reads and changes this frame's state or bounds, so it must not be null.
	 */
	private Frame parentFrame;

	public BorderPanel(Frame parentFrame) {
		this.parentFrame = parentFrame;

		initBorder();
	}

	private void initBorder() {
		// Created before lblTop because the title bar's initializer block adds it to the centre of
		// the bar.
		customButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		customButtonPanel.setOpaque(false);

		setLayout(new BorderLayout());

		lblTop = new BorderLabel("") {
			{
				// Instance initializer of the anonymous label; the buttons appear left to right as
				// full screen, minimize, maximize, close, at the east end of the bar.
				setLayout(new BorderLayout());
				JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
				buttonPane.setOpaque(false);
				buttonPane.add(cmbFull);
				buttonPane.add(cmbMin);
				buttonPane.add(cmbMax);
				buttonPane.add(cmbClose);

				add(customButtonPanel, BorderLayout.CENTER);
				add(buttonPane, BorderLayout.EAST);
			}

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, TITLE_HEIGHT);
			}

			@Override
			public void paint(Graphics g) {
				Graphics2D g2d = (Graphics2D) g;
				Frame window = parentFrame;

				int leadingX = 2;
				Image image = topImg;

				// When maximized the background is drawn 2 pixels higher and 2 taller, and the
				// title moves right from x 12 to x 14.
				if (isWindowMaximized()) {
					leadingX = 4;
					g2d.drawImage(image, 0, -2, getWidth(), getHeight() + 2, this);
				} else {
					g2d.drawImage(image, 0, 0, getWidth(), getHeight(), this);
				}

				g2d.setFont(XControlUtil.FONT_14_BOLD);
				if (isShowTitle()) {
					if (titleShadown == null) {
						titleShadown = XControlUtil.createWindowTitleShadowImage(g2d, "-" + window.getTitle() + "-",
								true);
					}
					g2d.setColor(Color.BLACK);
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					// The baseline sits at y 17 inside the 27-pixel bar; x is 10 plus leadingX.
					g2d.drawString(window.getTitle(), 10 + leadingX, 17);
				}
				// Called after the custom drawing so the child buttons paint on top of the
				// background and title.
				super.paint(g);
			}
		};

		lblBottom = new BorderLabel("window_border_bottom.png") {
			@Override
			public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, BORDER_SIZE);
			}
		};

		lblLeft = new BorderLabel("window_border_left.png") {
			@Override
			public Dimension getPreferredSize() {
				// BorderLayout uses only the width of a west or east piece and stretches its
				// height to fit, so BORDER_SIZE is the value that matters here.
				return new Dimension(BORDER_SIZE, super.getPreferredSize().width);
			}
		};
		lblLeftTop = new BorderLabel("window_border_left_top.png") {
			@Override
			public Dimension getPreferredSize() {
				return new Dimension(BORDER_SIZE, super.getPreferredSize().width);
			}
		};
		lblRight = new BorderLabel("window_border_right.png") {
			@Override
			public Dimension getPreferredSize() {
				return new Dimension(BORDER_SIZE, super.getPreferredSize().width);
			}
		};
		lblRightTop = new BorderLabel("window_border_right_top.png") {
			@Override
			public Dimension getPreferredSize() {
				return new Dimension(BORDER_SIZE, super.getPreferredSize().width);
			}
		};
		lblBottomLeft = new BorderLabel("window_border_left_bottom.png") {
			@Override
			public Dimension getPreferredSize() {
				return new Dimension(BORDER_SIZE, super.getPreferredSize().width);
			}
		};
		lblBottomRight = new BorderLabel("window_border_right_bottom.png") {
			@Override
			public Dimension getPreferredSize() {
				return new Dimension(BORDER_SIZE, super.getPreferredSize().width);
			}
		};

		mouseAdapter = new MouseInputAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Reset on every press so a new drag starts from where the button went down, not
				// from where the previous drag ended.
				lastPoint = e.getLocationOnScreen();
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// A double click on any border piece, edges included, toggles maximize just like
				// the maximize button.
				if (e.getClickCount() > 1) {
					maxWindow(false);
				}
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				handleDrag(e);
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				// Only the title bar changes its cursor while the mouse moves; the other pieces
				// get fixed cursors from setupCursor.
				if (e.getSource() == lblTop) {
					// near the top edge of the title bar the label acts as a resize handle
					if (e.getPoint().y < 5 && !isWindowMaximized()) {
						// handleDrag checks for exactly this cursor to choose resizing over
						// moving.
						lblTop.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
					} else {
						lblTop.setCursor(Cursor.getDefaultCursor());
					}
				}
			}
		};

		// Each piece needs the motion listener for drags and moves and the mouse listener for
		// presses and clicks.
		lblTop.addMouseMotionListener(mouseAdapter);
		lblRight.addMouseMotionListener(mouseAdapter);
		lblRightTop.addMouseMotionListener(mouseAdapter);
		lblLeft.addMouseMotionListener(mouseAdapter);
		lblLeftTop.addMouseMotionListener(mouseAdapter);
		lblBottom.addMouseMotionListener(mouseAdapter);
		lblBottomLeft.addMouseMotionListener(mouseAdapter);
		lblBottomRight.addMouseMotionListener(mouseAdapter);

		lblTop.addMouseListener(mouseAdapter);
		lblRight.addMouseListener(mouseAdapter);
		lblRightTop.addMouseListener(mouseAdapter);
		lblLeft.addMouseListener(mouseAdapter);
		lblLeftTop.addMouseListener(mouseAdapter);
		lblBottom.addMouseListener(mouseAdapter);
		lblBottomLeft.addMouseListener(mouseAdapter);
		lblBottomRight.addMouseListener(mouseAdapter);

		JPanel topPane = new JPanel(new BorderLayout());
		topPane.add(lblLeftTop, BorderLayout.WEST);
		topPane.add(lblRightTop, BorderLayout.EAST);
		topPane.add(lblTop, BorderLayout.CENTER);

		add(topPane, BorderLayout.NORTH);
		add(lblLeft, BorderLayout.WEST);
		add(lblRight, BorderLayout.EAST);

		JPanel bottomPane = new JPanel(new BorderLayout());
		bottomPane.add(lblBottomLeft, BorderLayout.WEST);
		bottomPane.add(lblBottomRight, BorderLayout.EAST);
		bottomPane.add(lblBottom, BorderLayout.CENTER);

		add(bottomPane, BorderLayout.SOUTH);

		cmbClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Posting WINDOW_CLOSING to the event queue lets the frame's window listeners and
				// close operation handle it as a normal close request.
				WindowEvent we = new WindowEvent(parentFrame, WindowEvent.WINDOW_CLOSING);
				parentFrame.getToolkit().getSystemEventQueue().postEvent(we);
			}
		});

		cmbMax.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				maxWindow(false);
			}
		});

		cmbFull.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				maxWindow(true);
			}
		});

		cmbFull.setBorder(null);

		cmbMin.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// OR keeps the maximized bits, so restoring from the taskbar returns to the
				// maximized state.
				parentFrame.setExtendedState(parentFrame.getExtendedState() | Frame.ICONIFIED);
			}
		});

		// Keeps the edge cursors in line with the maximized state after every size change of the
		// panel.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				setupCursor();
			}
		});
	}

	/**
	 * Components are appended left to right in the centre of the title bar, before the window
	 * buttons.
	 */
	public void addComponentToTitleBar(Component comp) {
		customButtonPanel.add(comp);
	}

	/**
	 * Changed only by maxWindow; handleDrag ignores drags while it is true.
	 */
	protected boolean isFullScreen = false;

	private void maxWindow(boolean fullScreen) {

		// Records whether the window is enlarged (full screen or maximized) before any change;
		// later branches and the button updates use this pre-change value.
		boolean max = isFullScreen ? true : isWindowMaximized();

		// Edges are shown when leaving an enlarged state and hidden when entering one; a normal
		// window has max false, so all seven edge pieces are hidden while the title bar stays.
		lblBottom.setVisible(max);
		lblBottomLeft.setVisible(max);
		lblBottomRight.setVisible(max);
		lblLeft.setVisible(max);
		lblLeftTop.setVisible(max);
		lblRight.setVisible(max);
		lblRightTop.setVisible(max);

		if (fullScreen) {
			// A second full-screen press leaves full screen.
			if (isFullScreen) {
				parentFrame.setExtendedState(XFrame.RESET_FULL_SCREEN);
				isFullScreen = false;
			} else {
				// A maximized window is set back to NORMAL before going full screen, and max is
				// cleared so the maximize button gets its normal-state icons.
				if (max) {
					parentFrame.setExtendedState(Frame.NORMAL);
					max = false;
				}
				parentFrame.setExtendedState(XFrame.FULL_SCREEN);
				isFullScreen = true;
			}

		} else {
			// From full screen, the maximize button leaves full screen through the recursive call,
			// which takes the reset branch above.
			if (max && isFullScreen == true) {
				if (isFullScreen) {
					maxWindow(true);
				} else {
					parentFrame.setExtendedState(Frame.NORMAL);
				}
			} else if (max) {
				parentFrame.setExtendedState(Frame.NORMAL);
			} else {
				parentFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
			}

			isFullScreen = false;
		}

		// Example: maximizing a normal window passes max false, so changeMaxButton picks the
		// window_border_reset icons.
		changeFullButton(isFullScreen);
		changeMaxButton(max);
	}

	private boolean isWindowMaximized() {
		// Bitwise test, so the state counts as maximized even when combined with other bits such
		// as ICONIFIED.
		return (parentFrame.getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
	}

	private void changeFullButton(boolean max) {
		// The base name gets three suffixes: true gives window_border_full_reset.png,
		// window_border_full_reset_pressed.png and window_border_full_reset_rover.png.
		String imageURL = "window_border_full";

		if (max) {
			imageURL = "window_border_full_reset";
		}

		ImageIcon icon = XControlUtil.getImageIcon(imageURL + ".png");
		ImageIcon iconPressed = XControlUtil.getImageIcon(imageURL + "_pressed.png");
		ImageIcon iconRover = XControlUtil.getImageIcon(imageURL + "_rover.png");

		cmbFull.setIcon(icon);
		cmbFull.setPressedIcon(iconPressed);
		cmbFull.setRolloverIcon(iconRover);

		if (max) {
			cmbFull.setToolTipText("Exist full screen");
		} else {
			cmbFull.setToolTipText("Full screen");
		}
	}

	private void changeMaxButton(boolean max) {
		String imageURL = "window_border_reset";

		// A true argument picks window_border_max and a false one picks window_border_reset.
		if (max) {
			imageURL = "window_border_max";
		}

		ImageIcon icon = XControlUtil.getImageIcon(imageURL + ".png");
		ImageIcon iconPressed = XControlUtil.getImageIcon(imageURL + "_pressed.png");
		ImageIcon iconRover = XControlUtil.getImageIcon(imageURL + "_rover.png");

		cmbMax.setIcon(icon);
		cmbMax.setPressedIcon(iconPressed);
		cmbMax.setRolloverIcon(iconRover);

		if (max) {
			cmbMax.setToolTipText("Normal");
		} else {
			cmbMax.setToolTipText("Maximum");
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (g instanceof Graphics2D) {
			final int R = 240;
			final int G = 240;
			final int B = 240;

			// Vertical gradient from light grey at alpha 100 at the top to fully opaque at the
			// bottom; a Graphics that is not a Graphics2D gets nothing painted.
			Paint p = new GradientPaint(0.0f, 0.0f, new Color(R, G, B, 100), 0.0f, getHeight(), new Color(R, G, B,
					255), true);

			Graphics2D g2d = (Graphics2D) g;
			g2d.setPaint(p);
			g2d.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	private JButton createWindowButton(String imageURL, String tooltip) {
		ImageIcon icon = XControlUtil.getImageIcon(imageURL + ".png");
		ImageIcon iconPressed = XControlUtil.getImageIcon(imageURL + "_pressed.png");
		ImageIcon iconRover = XControlUtil.getImageIcon(imageURL + "_rover.png");

		// The icon is the only thing visible: no border, margin, filled content area or focus
		// ring, and rollover and pressed icons follow the same naming as the main icon.
		JButton button = new JButton(icon);

		button.setPressedIcon(iconPressed);
		button.setRolloverIcon(iconRover);

		button.setVerticalAlignment(SwingConstants.CENTER);
		button.setOpaque(false);
		button.setBorder(null);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setContentAreaFilled(false);
		button.setFocusPainted(false);
		button.setRolloverEnabled(true);
		button.setToolTipText(tooltip);
		return button;
	}

	private void setupCursor() {
		// No resize cursors while maximized, because handleDrag makes no changes in that state;
		// the title bar cursor is handled by mouseMoved instead.
		if (isWindowMaximized()) {
			lblLeftTop.setCursor(Cursor.getDefaultCursor());
			lblBottomLeft.setCursor(Cursor.getDefaultCursor());
			lblRightTop.setCursor(Cursor.getDefaultCursor());
			lblBottomRight.setCursor(Cursor.getDefaultCursor());
			lblLeft.setCursor(Cursor.getDefaultCursor());
			lblRight.setCursor(Cursor.getDefaultCursor());
			lblBottom.setCursor(Cursor.getDefaultCursor());
		} else {
			lblLeftTop.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
			lblBottomLeft.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
			lblRightTop.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
			lblBottomRight.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
			lblLeft.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
			lblRight.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
			lblBottom.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
		}
	}

	/**
	 * Screen position of the last press or drag event; it stays null until the first press, so a
	 * drag that comes before any press does nothing.
	 */
	private Point lastPoint;

	/**
	 * Moves or resizes the window while one of the border labels is dragged.
	 */
	private void handleDrag(MouseEvent e) {
		Point point = e.getLocationOnScreen();

		if (point != null && lastPoint != null) {
			// Offsets are measured from the previous event, so each drag event applies only the
			// step since the last one; moving from (100,50) to (103,48) gives +3 and -2.
			int xOffset = point.x - lastPoint.x;
			int yOffset = point.y - lastPoint.y;

			Frame window = parentFrame;

			// Drags change nothing while the state equals MAXIMIZED_BOTH or full screen is on.
			if ((window.getExtendedState() != Frame.MAXIMIZED_BOTH) && !isFullScreen) {
				JComponent component = (JComponent) e.getSource();
				if (component == lblTop) {

					// The cursor set by mouseMoved decides: the top 5 pixels resize, and the rest
					// of the bar moves the window.
					if (component.getCursor().equals(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR))) {
						int width = window.getWidth();
						int height = window.getHeight();
						int x = window.getLocation().x;
						int y = window.getLocation().y;

						// The top edge follows the pointer and the bottom edge stays put: y 200
						// and height 400 with yOffset -10 give y 190 and height 410.
						y += yOffset;
						height -= yOffset;

						if (height > MINIMUM) {
							window.setBounds(x, y, width, height);
						}
					} else {
						window.setLocation(window.getLocation().x + xOffset, window.getLocation().y + yOffset);
					}
				}

				// Both the left and top edges follow the pointer; if either size would fall to
				// MINIMUM or below, the whole step is dropped.
				if (component == lblLeftTop) {
					int width = window.getWidth();
					int height = window.getHeight();
					int x = window.getLocation().x;
					int y = window.getLocation().y;

					x += xOffset;
					width -= xOffset;

					y += yOffset;
					height -= yOffset;

					if (height > MINIMUM && width > MINIMUM) {
						window.setBounds(x, y, width, height);
					}
				}

				// The left edge follows the pointer and the height grows downward; y stays fixed.
				if (component == lblBottomLeft) {
					int width = window.getWidth();
					int height = window.getHeight();
					int x = window.getLocation().x;
					int y = window.getLocation().y;

					x += xOffset;
					width -= xOffset;

					height += yOffset;

					if (height > MINIMUM && width > MINIMUM) {
						window.setBounds(x, y, width, height);
					}
				}

				// The right edge and top edge follow the pointer; x stays fixed.
				if (component == lblRightTop) {
					int width = window.getWidth();
					int height = window.getHeight();
					int x = window.getLocation().x;
					int y = window.getLocation().y;

					width += xOffset;

					height -= yOffset;
					y += yOffset;

					if (height > MINIMUM && width > MINIMUM) {
						window.setBounds(x, y, width, height);
					}
				}

				// Only width and height change, so the window's location stays fixed.
				if (component == lblBottomRight) {
					int width = window.getWidth();
					int height = window.getHeight();
					int x = window.getLocation().x;
					int y = window.getLocation().y;

					width += xOffset;

					height += yOffset;

					if (height > MINIMUM && width > MINIMUM) {
						window.setBounds(x, y, width, height);
					}
				}

				// Height does not change here but is still checked together with the new width.
				if (component == lblLeft) {
					int width = window.getWidth();
					int height = window.getHeight();
					int x = window.getLocation().x;
					int y = window.getLocation().y;

					x += xOffset;
					width -= xOffset;

					if (height > MINIMUM && width > MINIMUM) {
						window.setBounds(x, y, width, height);
					}
				}

				if (component == lblRight) {
					int width = window.getWidth();
					int height = window.getHeight();
					int x = window.getLocation().x;
					int y = window.getLocation().y;

					width += xOffset;

					if (height > MINIMUM && width > MINIMUM) {
						window.setBounds(x, y, width, height);
					}
				}

				if (component == lblBottom) {
					int width = window.getWidth();
					int height = window.getHeight();
					int x = window.getLocation().x;
					int y = window.getLocation().y;

					height += yOffset;

					if (height > MINIMUM && width > MINIMUM) {
						window.setBounds(x, y, width, height);
					}
				}
			}
			// Updated even when a resize is rejected or dragging is ignored, so movement lost at
			// the size limit is dropped instead of building up.
			lastPoint = point;
		}
	}

	/**
	 * Read on each title bar paint; the setter does not repaint, so a change appears on the next
	 * paint.
	 */
	private boolean showTitle = true;

	public boolean isShowTitle() {
		return showTitle;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

}
