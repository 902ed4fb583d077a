/*
 * Nests three sub-objects under one element, written in the order personal data, head office,
 * contact as propOrder fixes. It only holds references: each nested object is marshalled by its
 * own JAXB mapping, and a null reference leaves that child element out.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder= {
		"personalData",
		"headOffice",
		"contact"
})


public class Vendor {
	private PersonalData personalData;
	private HeadOffice headOffice;
	private Contact contact;
	
	
	public PersonalData getPersonalData() {
		return personalData;
	}
	
	@XmlElement(name = "DatiAnagrafici")
	public void setPersonalData(PersonalData personalData) {
		this.personalData = personalData;
	}
	
	public HeadOffice getHeadOffice() {
		return headOffice;
	}
	
	@XmlElement(name = "Sede")
	public void setHeadOffice(HeadOffice headOffice) {
		this.headOffice = headOffice;
	}
	
	public Contact getContact() {
		return contact;
	}
	
	@XmlElement(name = "Contatti")
	public void setContact(Contact contact) {
		this.contact = contact;
	}
}
