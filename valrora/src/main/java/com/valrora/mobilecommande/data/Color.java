package com.valrora.mobilecommande.data;

/** A color of the shop's back office. */
public class Color {
	/**
	 * Id stays 0 and name stays null until the setters run.
	 */
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
