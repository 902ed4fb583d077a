/*
 * Builds the warehouse options pane, which holds the preparation-document flag, an alarm picker
 * with a listen button, three printer selectors, three report layout selectors and an
 * item-ordering choice. The constructor creates the controls, lays them out and then calls `init`.
 * `init` refills the printer lists from the installed print services and selects the stored
 * values. `save` writes the values back, storing layouts with a "report/" prefix and the ordering
 * as its leading digit. The alarm choice is also saved to disk as soon as it changes.
 */
package com.valrora.mobilecommande.gui.options;

import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.gui.AbstractOptionPane;
import com.valrora.mobilecommande.gui.JasperFilter;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class WarehouseOptions extends AbstractOptionPane {
    
    JComboBox<String> cmboxPrepPrinterLayouts;
    
    JComboBox<String> cmboxItemsOrderBy;
    
    JComboBox<String> cmboxTransfertLayout;
    
    JComboBox<String> cmboxLogisticLabelLayout;
    
    JCheckBox ckPrintWarehousePreparationDocument;
    
    JCheckBox ckPreparationAlarm;
    
    JComboBox<String> cmboxWareHousePrinters;
    
    JComboBox<String> cmboxTransferPrinter;
    
    JComboBox<String> cmboxLogisticLabelPrinter;
    
    private JPanel alarmPanel;
    
    JComboBox<String> cmboxAlarm;
    
    private JButton btnAudition;
    
    /**
     * Scratch value that `init` reuses for each of the three layout names in turn.
     */
    String layoutName = "";
    
    public WarehouseOptions() {
        
        this.ckPrintWarehousePreparationDocument = new JCheckBox();
        // Must run before `init`, because it creates `ckPreparationAlarm` and `cmboxAlarm`, which
        // `init` uses.
        alarmPanel = createAlarmPanel();
        
        cmboxWareHousePrinters = new JComboBox<String>();
        cmboxTransferPrinter = new JComboBox<String>();
        cmboxLogisticLabelPrinter = new JComboBox<String>();
        // The layout lists are filled once, when the pane is constructed; report files added later
        // do not appear in this instance.
        cmboxPrepPrinterLayouts = createWareHouseLayoutSelector();
        cmboxTransfertLayout = createTransfertLayoutSelector();
        cmboxLogisticLabelLayout = createLogisticLabelLayoutSelector();
        
        cmboxItemsOrderBy = new JComboBox<String>();
        // Each entry starts with its digit and a dot. `save` stores the first character and `init`
        // restores it with `setSelectedIndex`, so each entry's position must equal its digit, and
        // only the single digits 0 to 6 fit.
        cmboxItemsOrderBy.addItem("0."+SysTools.getLang("item_order_none"));
        cmboxItemsOrderBy.addItem("1."+SysTools.getLang("item_order_by_bc"));
        cmboxItemsOrderBy.addItem("2."+SysTools.getLang("item_order_by_reference"));
        cmboxItemsOrderBy.addItem("3."+SysTools.getLang("item_order_by_material"));
        cmboxItemsOrderBy.addItem("4."+SysTools.getLang("item_order_by_name"));
        cmboxItemsOrderBy.addItem("5."+SysTools.getLang("item_order_by_category"));
        cmboxItemsOrderBy.addItem("6."+SysTools.getLang("item_order_by_warehouse_position"));
        
        this.addSeparator(SysTools.getLang("warehouse"));
        this.addComponent(SysTools.getLang("print_warehouse_preparation_doc"), ckPrintWarehousePreparationDocument);
        
        this.addComponent(SysTools.getLang("print_warehouse_preparation_alarm"), alarmPanel);
        
        this.addComponent(SysTools.getLang("warehouse_printer"), cmboxWareHousePrinters);
        this.addComponent(SysTools.getLang("document_layout"), cmboxPrepPrinterLayouts);
        this.addComponent(SysTools.getLang("transfer_printer"), cmboxTransferPrinter);
        this.addComponent(SysTools.getLang("document_layout"), cmboxTransfertLayout);
        this.addComponent(SysTools.getLang("items_order_by"), cmboxItemsOrderBy);
        
        this.addSeparator(SysTools.getLang("logistic_label"));
        this.addComponent(SysTools.getLang("logistic_printer_name"), cmboxLogisticLabelPrinter);
        this.addComponent(SysTools.getLang("logistic_label_layout"), cmboxLogisticLabelLayout);
        // Called only after every component has been added, so stored values are applied to
        // controls that are already laid out.
        this.init();
    }

    @Override
    protected void init() {
        
        
        //load contents of the printer combo boxes
        loadPrinters(cmboxWareHousePrinters);
        loadPrinters(cmboxTransferPrinter);
        loadPrinters(cmboxLogisticLabelPrinter);
        
        this.ckPrintWarehousePreparationDocument.setSelected(Boolean.parseBoolean(SysTools.getSetting(
                "print_warehouse_preparation_document", "false")));
        // Unlike the other flags, the alarm defaults to on when no setting exists.
        this.ckPreparationAlarm.setSelected(Boolean.parseBoolean(SysTools.getSetting("preparation_siren", "true")));
        
        String alarmName = SysTools.initAlarm();
        // Changing the selection here fires the combo's action listener, which saves
        // `order_coming_sound` again.
        cmboxAlarm.setSelectedItem(alarmName);
       
        // The printer lists are refilled just above, so the stored printer name can be matched
        // against current entries. The matching itself is done by `SysTools`.
        SysTools.loadSelectPrinterFromSaveSettings("warehouse_printer_name", cmboxWareHousePrinters);
        SysTools.loadSelectPrinterFromSaveSettings("transfer_printer_name", cmboxTransferPrinter);
        SysTools.loadSelectPrinterFromSaveSettings("logistic_printer_name", cmboxLogisticLabelPrinter);
        
        layoutName = SysTools.getSetting("warehouse_preparation_doc_layout", "report/warehouse_preparation.jasper");
        // Removes everything up to and including the first '/'; for example,
        // "report/transfer.jasper" becomes "transfer.jasper". A value with no '/' gives an index
        // of -1 and is kept whole. A name missing from the list leaves the selection unchanged.
        layoutName = layoutName.substring(layoutName.indexOf('/')+1, layoutName.length());
        cmboxPrepPrinterLayouts.setSelectedItem(layoutName);
        
        layoutName = SysTools.getSetting("transfer_document_layout", "report/transfer.jasper");
        layoutName = layoutName.substring(layoutName.indexOf('/')+1, layoutName.length());
        cmboxTransfertLayout.setSelectedItem(layoutName);
        
        layoutName = SysTools.getSetting("logistic_label_layout", "report/logistic_label.jasper");
        layoutName = layoutName.substring(layoutName.indexOf('/')+1, layoutName.length());
        cmboxLogisticLabelLayout.setSelectedItem(layoutName);
        
        String orderBy = SysTools.getSetting("items_warehouse_order_by", "0");
        // The stored digit is used directly as the index; for example, "4" selects the name
        // ordering. A non-numeric value throws NumberFormatException.
        cmboxItemsOrderBy.setSelectedIndex(Integer.parseInt(orderBy));
    }
    
    private JPanel createAlarmPanel() {
        JPanel panelControl = new JPanel();
        panelControl.setBorder(BorderFactory.createEmptyBorder());
        // Leading alignment with zero gaps keeps the checkbox, combo and button flush in one row.
        panelControl.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
        ckPreparationAlarm = new JCheckBox();
        cmboxAlarm = new JComboBox<String>();
        // The combo returned by `SysTools` replaces the one created just above, so the size and
        // listener below are attached to the replacement.
        cmboxAlarm = SysTools.createAlarmSelector();
        cmboxAlarm.setPreferredSize(new Dimension(280, 24));
        // Saves the settings to disk on every selection change, whether made by the user or by
        // code.
        cmboxAlarm.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                SysTools.setSetting("order_coming_sound", (String)cmboxAlarm.getSelectedItem());
                SysTools.saveSettings();
                
                
            }
        });
        btnAudition = new JButton(SysTools.getLang("audition"));
        btnAudition.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // Lets the user hear the chosen sound; the playback itself is done by
                // `SysTools.playSound`.
                SysTools.playSound(true);
            }
        });
        panelControl.add(ckPreparationAlarm);
        panelControl.add(cmboxAlarm);
        panelControl.add(btnAudition);
        return panelControl;
    }

    @Override
    protected void save() {
        SysTools.setSetting("print_warehouse_preparation_document", 
                       ckPrintWarehousePreparationDocument.isSelected() ? "true" : "false");
        
        SysTools.setSetting("preparation_siren", ckPreparationAlarm.isSelected() ? "true" : "false");
        
        SysTools.setSetting("order_coming_sound", (String)cmboxAlarm.getSelectedItem());
        
        SysTools.setSetting("warehouse_printer_name", SysTools.getSelectedPrinterFromComboBox(cmboxWareHousePrinters));
        
        SysTools.setSetting("transfer_printer_name", SysTools.getSelectedPrinterFromComboBox(cmboxTransferPrinter));
        
        // Adds back the prefix that `init` strips, so the stored value has the same form as the
        // defaults; for example, "transfer.jasper" becomes "report/transfer.jasper".
        SysTools.setSetting("warehouse_preparation_doc_layout", 
                       "report/"+cmboxPrepPrinterLayouts.getSelectedItem());
        
        SysTools.setSetting("items_warehouse_order_by", 
                ((String)cmboxItemsOrderBy.getSelectedItem()).substring(0, 1));
        
        SysTools.setSetting("transfer_document_layout", "report/"+cmboxTransfertLayout.getSelectedItem());
        
        SysTools.setSetting("logistic_printer_name", SysTools.getSelectedPrinterFromComboBox(cmboxLogisticLabelPrinter));
        
        SysTools.setSetting("logistic_label_layout", "report/"+cmboxLogisticLabelLayout.getSelectedItem());
        
        
        
    }

    @Override
    public String toString() {
        return null;
    }
    
    /**
     * Entry 0 is always the preview label, followed by the names of the print services found for
     * the autosense flavor with an empty attribute set. The lookup runs again on every `init`.
     */
    public void loadPrinters(JComboBox ck){
        ck.removeAllItems();
        ck.removeAllItems();
        PrintRequestAttributeSet  pras = new HashPrintRequestAttributeSet();
        DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
        javax.print.PrintService printService[] =
                   PrintServiceLookup.lookupPrintServices(flavor,  pras );
        PrintService service=null;
        ck.addItem(SysTools.getLang("printer_preview"));
        for (PrintService p : printService)
        {
            ck.addItem(p.getName());
        }
    }

    private JComboBox<String> createWareHouseLayoutSelector() {
        JComboBox<String> cmbo = new JComboBox<String>();
        // Lists the report folder under the current working folder through `JasperFilter` and
        // keeps the names that start with this layout's prefix.
        File f = new File(SysTools.currentWorkingFolder + "/report");
        FileFilter jf = new JasperFilter();
        File[] files = f.listFiles(jf);
        for (File file : files) {
            // `startsWith` is case-sensitive, so only names with this exact casing are listed.
            if(file.getName().startsWith("warehouse_preparation")){
                cmbo.addItem(file.getName());
            }
        }
        return cmbo;
    }
    
    private JComboBox<String> createTransfertLayoutSelector() {
        JComboBox<String> cmbo = new JComboBox<String>();
        File f = new File(SysTools.currentWorkingFolder + "/report");
        FileFilter jf = new JasperFilter();
        File[] files = f.listFiles(jf);
        for (File file : files) {
            if(file.getName().startsWith("transfer")){
                cmbo.addItem(file.getName());
            }
        }
        return cmbo;
    }
    
    private JComboBox<String> createLogisticLabelLayoutSelector() {
        JComboBox<String> cmbo = new JComboBox<String>();
        File f = new File(SysTools.currentWorkingFolder + "/report");
        FileFilter jf = new JasperFilter();
        File[] files = f.listFiles(jf);
        for (File file : files) {
            // Both the lower-case and the upper-case prefix are accepted.
            if(file.getName().startsWith("logistic_label") || file.getName().startsWith("LOGISTIC_LABEL")){
                cmbo.addItem(file.getName());
            }
        }
        return cmbo;
    }
}
