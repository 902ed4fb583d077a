/*
 * A Swing window for entering a new item: a reference, a price, a pack quantity and a table of
 * colours, each with its own SKU quantity. setColors must be called before the add-colour button
 * is pressed, because the dialog that button opens uses the checkbox panel and array that
 * setColors builds. Confirming that dialog rebuilds the table from the ticked colours. Saving
 * checks the price, turns each table row into a JSON object holding a colour id, and sends all the
 * fields as a string map to the remote API. On success the form is cleared.
 */
package com.valrora.mobilecommande.gui;

import com.valrora.mobilecommande.Starter;
import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.data.Color;
import com.valrora.simpleinvoice.gui.GBC;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WinNewItem extends JFrame implements ActionListener {

	JTextField	txtItemN;
	JTextField	txtPrice;
	JTextField	txtPackage;

	JButton		addColorButton;
	JButton		cmbSave;
	JTable		lstColor;
	/**
	 * Colour list from setColors; the checkbox panel is built from it and getColorId searches it.
	 */
	Vector<Color>				vColors;
	Vector<JCheckBox>			lstCheckbox;
	/**
	 * One checkbox per colour, at the same index as in vColors, so the dialog can read back which
	 * colours are ticked.
	 */
	JCheckBox[]					params;
	JPanel		colorPickPanel;

	
	public WinNewItem() {
		createContent();
	}

	/**
	 * Each call replaces the colour list and builds a new checkbox panel, so earlier ticks in the
	 * dialog are lost.
	 */
	public void setColors(Vector<Color> colors) {
		vColors = colors;
		lstCheckbox = new Vector<JCheckBox>();

		colorPickPanel = createSelectColorPanel();
	}

	private void createContent() {

		JPanel main = new JPanel();

		txtItemN = new JTextField("");
		txtPrice = new JTextField("");
		txtPackage = new JTextField("");

		ImageIcon icon = new ImageIcon(Starter.class.getResource("image/add.png"));
		addColorButton = new JButton(icon);

		ImageIcon okIcon = new ImageIcon(Starter.class.getResource("image/ok.png"));
		cmbSave = new JButton(okIcon);

		Dimension dim = new Dimension(24,24);
		addColorButton.setPreferredSize(dim);
		addColorButton.setMinimumSize(dim);
		addColorButton.setMaximumSize(dim);
		addColorButton.addActionListener(this);
		
		cmbSave.setPreferredSize(dim);
		cmbSave.setMinimumSize(dim);
		cmbSave.setMaximumSize(dim);
		cmbSave.addActionListener(this);

		// The table starts with one row holding an empty colour and an empty SKU.
		String[][] data = { {"",""} };
		String[] col = {SysTools.getLang("item_color"), SysTools.getLang("item_sku")};
		lstColor = new JTable(new ColorTableModel(data, col));
	

		// ******************** LAY OUT
		main.setLayout(new GridBagLayout());

		// Grid row counter, pre-incremented before use: rows 0 to 2 hold the reference, price and
		// pack fields, row 3 holds the add-colour controls, and the table starts at row 4,
		// spanning 5 columns and 5 rows.
		int cL = -1;

		main.add(newLabel(SysTools.getLang("item_reference")), new GBC(0, ++cL)
				.setAnchor(GridBagConstraints.EAST)
				.setFill(GridBagConstraints.HORIZONTAL));

		main.add(txtItemN, new GBC(1, cL, 4, 1)
				.setAnchor(GridBagConstraints.EAST)
				.setFill(GridBagConstraints.HORIZONTAL)
				.setInsets(2).setWeight(20, 0));

		main.add(newLabel(SysTools.getLang("item_price")), new GBC(0, ++cL)
				.setAnchor(GridBagConstraints.EAST)
				.setFill(GridBagConstraints.HORIZONTAL));

		main.add(txtPrice, new GBC(1, cL, 4, 1)
				.setAnchor(GridBagConstraints.EAST)
				.setFill(GridBagConstraints.HORIZONTAL).setInsets(2)
				.setWeight(20, 0));
		
		main.add(newLabel(SysTools.getLang("item_pack_quantity")), new GBC(0, ++cL)
				.setAnchor(GridBagConstraints.EAST)
				.setFill(GridBagConstraints.HORIZONTAL));

		main.add(txtPackage, new GBC(1, cL, 4, 1)
				.setAnchor(GridBagConstraints.EAST)
				.setFill(GridBagConstraints.HORIZONTAL).setInsets(2)
				.setWeight(20, 0));

		
		// 			  AddColor
		JLabel lbl = newLabel(SysTools.getLang("add_color"));
		lbl.setHorizontalAlignment(SwingConstants.RIGHT);

		// A label made only of spaces fills columns 1 and 2, so the add-colour label and button
		// sit in columns 3 and 4 at the right.
		main.add(
				new JLabel("                                         "), 
				new GBC(1, ++cL, 2, 1)
					.setAnchor(GridBagConstraints.EAST)
					.setFill(GridBagConstraints.BOTH));
    
		main.add(lbl, new GBC(3, cL)
				.setAnchor(GridBagConstraints.EAST)
				.setFill(GridBagConstraints.BOTH));
		
		main.add(addColorButton, new GBC(4, cL)
				.setAnchor(GridBagConstraints.EAST)
				.setFill(GridBagConstraints.NONE));
	

		// defaultFont is declared below, but field initialisers run before the constructor body,
		// so it is already set when createContent runs.
		lstColor.getTableHeader().setFont(defaultFont);
		JScrollPane scrollPane = new JScrollPane(lstColor);
		
		Dimension sDim = new Dimension(100,300);
		scrollPane.setSize(sDim);
		scrollPane.setPreferredSize(sDim);	
		scrollPane.setMinimumSize(sDim);
		main.add(scrollPane, new GBC(0, ++cL, 5, 5)
				.setAnchor(GridBagConstraints.EAST)
				.setFill(GridBagConstraints.BOTH));
		
		lstColor.setFillsViewportHeight(true);
	
		// ********************

		setLayout(new BorderLayout());
		add(main, BorderLayout.CENTER);
		
		
		JPanel bP = new JPanel();
		bP.setLayout(new BorderLayout());
		bP.add(cmbSave, BorderLayout.EAST);
		add(cmbSave, BorderLayout.SOUTH);

	}
	
	/**
	 * Creation de l'element JLabel
	 */
	Font defaultFont = new Font("", Font.PLAIN, 15);
	
	private JLabel newLabel(String text){
		JLabel lbl =  new JLabel(text); 
		lbl.setFont(defaultFont);
		return lbl;
	}

	/**
	 * Both buttons share this listener, and the event source decides which branch runs.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == addColorButton){
			// on initialise la liste
			int r = JOptionPane.showConfirmDialog(null,
					colorPickPanel, "Colors", JOptionPane.YES_NO_OPTION);
			
			// 0 is YES_OPTION. The table is emptied and refilled with one row per ticked colour,
			// each with a blank SKU, so SKUs typed before are dropped. The same checkbox panel is
			// reused, so ticks stay between dialogs.
			if(r == 0){
				ColorTableModel model = (ColorTableModel)lstColor.getModel();
				
				model.removeAll();
				
				for(int i = 0; i < params.length; i++) {
					JCheckBox ck = params[i];
					if(ck.isSelected()) {
						model.addRow(new Object[] {ck.getText(), ""});
						
					}
				}				
				
				
			}
		}else if(e.getSource() == cmbSave){
			// on valide le sku
			lstColor.validate();
		
			
			// The price must pass isNumeric: "12.5" passes, while "12.505" and "12,5" are refused
			// and nothing is sent.
			if(!isNumeric(txtPrice.getText())){
				JOptionPane.showMessageDialog(null, SysTools.getLang("item_err_price_format"));
				return;
			}
			
			ColorTableModel model = (ColorTableModel)lstColor.getModel();
			
			Map<String, String> p = new HashMap<String, String>();
			// The reference is sent in upper case; the pack quantity is sent unchecked.
			p.put("item_ref", txtItemN.getText().toUpperCase());
			p.put("price", txtPrice.getText());
			p.put("num_per_pack", txtPackage.getText());
			
			JSONArray jsonArray = new JSONArray();
			
			
			// Each row becomes {color_id, num, pic_url:""}. For example, the row {"Red","3"},
			// where Red has id 7, gives {"color_id":"7","num":"3","pic_url":""}. A colour name not
			// found in vColors gives color_id "0".
			Vector<Object[]> data = model.getTableData();
			try {
	       	for (Object[] strings : data) {
	       		System.out.println((String)strings[1]);
	       		JSONObject obj = new JSONObject(); 
	       		obj.put("color_id",getColorId((String)strings[0]));
	       		obj.put("num", (String)strings[1]);
	       		obj.put("pic_url", "");
	       		jsonArray.put(obj);
					
	       	}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
      // The SKU list is sent as its JSON text, inside the same string map as the other fields.
      p.put("sku", jsonArray.toString());

			
			
			if (SysTools.getRemoteApi().addItem(p)) {
				SysTools.showInfo(SysTools.getLang("item_created"), txtItemN.getText());
				
				// After a successful add, the reference, price and table are cleared, but the pack
				// quantity is kept for the next item.
				txtItemN.setText("");
				txtPrice.setText("");
				model.removeAll();
				txtItemN.requestFocusInWindow();
			} else {
				JOptionPane.showMessageDialog(null, SysTools.getLang("item_creation_fail"));
			}	
			
			
		}
	}

	/**
	 * Matches digits with an optional one- or two-digit decimal part: "5" and "5.25" match, while
	 * "5.", ".5", "-5" and "" do not. The pattern is compiled on every call.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("^[0-9]+(\\.[0-9]{1,2})?$");

		return pattern.matcher(str).matches();
	}

	/**
	 * Compares names case-insensitively and returns the id of the first match as text. Returns "0"
	 * when no colour matches.
	 */
	private String getColorId(String name) {
		for (Color c : vColors) {
			if (c.getName().equalsIgnoreCase(name))
				return Integer.toString(c.getId());
		}

		return "0";
	}

/**
 * Creation du pannel de selection des couleurs
 */
private JPanel createSelectColorPanel(){
	// GridLayout(0,3) gives three columns and as many rows as the colours need, for example 7
	// colours fill 3 rows.
	params = new JCheckBox[vColors.size()];
	for(int i = 0; i < vColors.size(); i++){
		JCheckBox ck = new JCheckBox(vColors.get(i).getName());
		
		params[i] = ck;
	}

	JPanel p = new JPanel();
	GridLayout grid = new GridLayout(0,3);
	p.setLayout(grid);
	
	for(int i = 0; i < params.length; i++)
		p.add(params[i]);
	
	Dimension dim = new Dimension(300, 300);
	p.setPreferredSize(dim);
	p.setMinimumSize(dim);
	
	return p;
}



	
}
