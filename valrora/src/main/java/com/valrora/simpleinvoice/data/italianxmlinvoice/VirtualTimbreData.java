/*
 * Carries two string values marshalled as BolloVirtuale then ImportoBollo. Both are strings, so
 * the amount is written exactly as the caller formatted it, with no numeric conversion or rounding
 * here.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder= {
		"virtualTimbre",
		"timbreAmount"
})

public class VirtualTimbreData {

	private String virtualTimbre;
	private String timbreAmount;
	
	public String getVirtualTimbre() {
		return virtualTimbre;
	}
	
	@XmlElement(name = "BolloVirtuale")
	public void setVirtualTimbre(String virtualTimbre) {
		this.virtualTimbre = virtualTimbre;
	}
	
	public String getTimbreAmount() {
		return timbreAmount;
	}
	
	@XmlElement(name = "ImportoBollo")
	public void setTimbreAmount(String timbreAmount) {
		this.timbreAmount = timbreAmount;
	}
	
}
