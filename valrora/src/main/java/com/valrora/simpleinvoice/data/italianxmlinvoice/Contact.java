/*
 * Maps a phone and an email to the XML elements Telefono and Email through annotations on the
 * setters.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Elements are written phone first, then email, whatever the member order in the class.
 */
@XmlType(propOrder = {"phone", "email"})
public class Contact {

	private String phone;
	private String email;

	public String getPhone() {
		return phone;
	}

	@XmlElement(name = "Telefono")
	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	@XmlElement(name = "Email")
	public void setEmail(String email) {
		this.email = email;
	}
}
