package com.valrora.simpleinvoice.gui.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

/** An entry of the shortcut list: a name, a counter and the actions run when it is chosen. */
public class MCMenu {

	/**
	 * The empty defaults keep the renderer's isEmpty test and toString away from null until a
	 * setter passes one in.
	 */
	private String name = "";
	private String counter = "";
	private List<ActionListener> actions = new ArrayList<ActionListener>();

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCounter() {
		return counter;
	}
	public void setCounter(String counter) {
		this.counter = counter;
	}
	public void addAction(ActionListener action) {
		actions.add(action);
	}
	/**
	 * Listeners run synchronously in the order they were added. The event's source is this entry
	 * and its command string is the name.
	 */
	public void fireAction() {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, name);
		for (ActionListener action : actions) action.actionPerformed(e);
	}
	@Override
	public String toString() {
		return name;
	}
}
