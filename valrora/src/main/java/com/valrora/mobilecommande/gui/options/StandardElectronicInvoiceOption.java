/*
 * Shows an options pane that turns electronic invoicing on or off through a remote switch call and
 * keeps four settings in step: the use flag, the auto-sending flag, the bus URL and the token.
 * Clicking the main checkbox calls `InvoiceOperator.switchBirFatura` with 1 or 0. A two-element
 * reply fills the fields and is saved at once; any other reply shows a message and undoes the
 * click. A non-empty token locks the main checkbox, and the token field's document listener
 * unlocks it only when the token becomes empty. `save` only writes the settings; it leaves
 * persisting to its caller.
 */
package com.valrora.mobilecommande.gui.options;

import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.gui.AbstractOptionPane;
import com.valrora.simpleinvoice.InvoiceOperator;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class StandardElectronicInvoiceOption extends AbstractOptionPane {

    /**
     * Shows the URL from the switch reply or from the settings; the constructor makes it
     * non-editable and gray after `init` has filled it.
     */
    JTextField txtInvoiceBusUrl = new JTextField("");
    
    /**
     * Whether this text is empty decides whether the main checkbox may be clicked again.
     */
    JTextField txtToken = new JTextField("");
    
    JCheckBox ckUseElectronicInvoice = new JCheckBox("");
    
    JCheckBox ckAutoSending = new JCheckBox("");;
    
    
    public StandardElectronicInvoiceOption() {
        ckUseElectronicInvoice.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(final ActionEvent e) {
                final boolean checked = ckUseElectronicInvoice.isSelected();
                
                // Turns the new selection into the operation code: 1 when the box has just been
                // checked, 0 when it has been unchecked.
                final int oper = checked ? 1 : 0;
                
                // The reply is read as [url, token]. The user and shop ids are fetched from the
                // remote API's company information on every click.
                final List<String> urlAndToken = InvoiceOperator.getInstance().switchBirFatura(oper, 
                        SysTools.getRemoteApi().getCompanyInformation().getUserId(), SysTools.getRemoteApi().getCompanyInformation().getShopId());
                
                // Only a reply of exactly two entries counts as success; for example, an empty
                // list or a one-entry list goes to the failure branch.
                if(urlAndToken.size() == 2){
                    if(oper == 1){
                        txtInvoiceBusUrl.setText(urlAndToken.get(0));
                        txtToken.setText(urlAndToken.get(1));
                        // Auto-sending is switched off after every successful switch, in either
                        // direction, which matches the "false" written to the settings below.
                        ckAutoSending.setSelected(false);
                    }else{
                        txtInvoiceBusUrl.setText("");
                        txtToken.setText("");
                        ckAutoSending.setSelected(false);
                    }
                    
                    // These settings are written to disk right away instead of waiting for the
                    // window's save button. By the time `actionPerformed` runs, Swing has already
                    // changed the checkbox state that is read here.
                    SysTools.setSetting("invoice_bus_use", 
                            StandardElectronicInvoiceOption.this.ckUseElectronicInvoice.isSelected() ? "true" : "false");
                    SysTools.setSetting("autu_sending_to_bus", "false");
                    SysTools.setSetting("invoice_bus_url", txtInvoiceBusUrl.getText());
                    SysTools.setSetting("invoice_bus_token", txtToken.getText());
                    SysTools.saveSettings();
                }else{
                    
                    SysTools.showInfo("Electronic Invoice Switch Failed.", 
                            "Electronic invoice switch failed, please try again later.");
                    
                    // `setSelected` does not fire an ActionEvent, so undoing the click here does
                    // not start a second switch call.
                    ckUseElectronicInvoice.setSelected(!checked);
                }
                
                // After switching on, the returned token locks the checkbox. After switching off,
                // the token has been cleared, so the checkbox stays enabled.
                if(txtToken.getText().trim().length() > 0){
                    ckUseElectronicInvoice.setEnabled(false);
                }
                
                // the auto-sending checkbox is only usable while electronic invoicing is selected
                ckAutoSending.setEnabled(ckUseElectronicInvoice.isSelected());
                
            }
        });
        
        ckAutoSending.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Written to disk on every click, independently of the window's save button.
                SysTools.setSetting("autu_sending_to_bus", 
                        ckAutoSending.isSelected() ? "true" : "false");
                SysTools.saveSettings();
            }
        });
        
        // This fires on every edit, including the `setText` calls in `init` and in the switch
        // handler.
        txtToken.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                enableInvoiceBusCheckBox();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                enableInvoiceBusCheckBox();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                enableInvoiceBusCheckBox();
            }
            
            public void enableInvoiceBusCheckBox(){
                // This only re-enables the checkbox; disabling happens in the action listener and
                // the constructor. The raw, untrimmed length is compared, so a whitespace-only
                // token does not re-enable it here.
                if(txtToken.getText().length() <= 0){
                    ckUseElectronicInvoice.setEnabled(true);
                }
            }
        });
        
        this.addComponent(SysTools.getLang("invoice_bus_use"), ckUseElectronicInvoice);
        
        this.addComponent(SysTools.getLang("autu_sending_e_invoice"), ckAutoSending);
        
        this.addSeparator();
        
        this.addComponent(SysTools.getLang("invoice_bus_url"), txtInvoiceBusUrl);
        this.addComponent(SysTools.getLang("invoice_bus_token"), txtToken);
        
        // `init` runs before the lock check so the check sees the stored token; for example, a
        // stored token "abc" opens the pane with the checkbox disabled.
        this.init();
        
        txtInvoiceBusUrl.setFocusable(true);
        txtInvoiceBusUrl.setEditable(false);
        txtInvoiceBusUrl.setBackground(Color.GRAY);
        
        if(txtToken.getText().trim().length() > 0){
            ckUseElectronicInvoice.setEnabled(false);
        }
    }

    @Override
    protected void init() {
        
        txtInvoiceBusUrl.setText(SysTools.getSetting("invoice_bus_url", ""));
        txtToken.setText(SysTools.getSetting("invoice_bus_token", ""));
        ckUseElectronicInvoice.setSelected(Boolean.parseBoolean(SysTools.getSetting(
                "invoice_bus_use", "false")));
        
        ckAutoSending.setSelected(Boolean.parseBoolean(SysTools.getSetting(
                "autu_sending_to_bus", "false")));
        
        // enable the auto-sending checkbox only when the electronic invoice 
        // checkbox is already checked
        ckAutoSending.setEnabled(ckUseElectronicInvoice.isSelected());
    }

    @Override
    protected void save() {
        // Only updates the in-memory settings; `WinOption2`'s save button calls
        // `SysTools.saveSettings` after all panes have saved.
        SysTools.setSetting("invoice_bus_use", ckUseElectronicInvoice.isSelected() ? "true" : "false");
        
        SysTools.setSetting("autu_sending_to_bus", ckAutoSending.isSelected() ? "true" : "false");
        
        SysTools.setSetting("invoice_bus_url", txtInvoiceBusUrl.getText());
        SysTools.setSetting("invoice_bus_token", txtToken.getText());
    }

    @Override
    public String toString() {
        return null;
    }

}
