/*
 * Builds the option pane whose combo box lists reusable invoice numbers, read from InvoiceOperator
 * once when the pane is constructed. The first entry is always an empty string, which
 * ReuseNumberDialog reads directly and treats as no selection.
 */
package com.valrora.simpleinvoice.gui.reusenumber;

import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.gui.AbstractOptionPane;
import com.valrora.simpleinvoice.InvoiceOperator;

import java.util.List;

import javax.swing.JComboBox;

/** The pane listing the invoice numbers which can be reused. */
public class InvoiceReuseNumberOptions extends AbstractOptionPane{

	JComboBox comboBox;


	/** Constructor. */
	public InvoiceReuseNumberOptions(){
		super();
		this.init();
	}

	@Override
	protected void init() {

		comboBox = new JComboBox();
		comboBox.addItem("");
		comboBox.setSelectedIndex(0);
		List<String> listNum = InvoiceOperator.getInstance().getReusableNumbers(1,100);
		for(String num : listNum){
			comboBox.addItem(num);
			// Setting index 1 inside the loop leaves the first reusable number selected whenever
			// the list is non-empty; an empty list leaves the blank entry selected.
			comboBox.setSelectedIndex(1);
		}


        // Add the separator
        this.addSeparator(SysTools.getLang("reuse_number"));

        this.addSeparator(SysTools.getLang("reuseable_number"));

        // Add the number list
        this.addSeparator();
        this.addComponent(SysTools.getLang("number"), comboBox);
        this.addSeparator();
        this.addSeparator();
	}


	@Override
	protected void save() {
	}

	@Override
	public String toString(){
		// Returns the empty string while the blank first entry is selected.
		return (String)this.comboBox.getSelectedItem();
	}
}
