/*
 * A Swing panel that collects related documents, each with a type, number and date, for the
 * document passed in. The user picks FAT or DDT, a date and a number, then the add button builds a
 * RelatedDocument and appends it to the list model. Double-clicking an entry removes it after the
 * user confirms. The list is turned into a single '#'-separated string and rebuilt from one
 * through getRelatedDocumentTxt and setRelatedDocumentTxt, which rely on RelatedDocument's string
 * form and parseFromTxt.
 */
package com.valrora.simpleinvoice.gui.invoice.italian;

import com.valrora.control.XLabel;
import com.valrora.mobilecommande.Starter;
import com.valrora.mobilecommande.SysTools;
import com.valrora.simpleinvoice.data.Document;
import com.valrora.simpleinvoice.data.italianxmlinvoice.related.RelatedDocument;
import com.valrora.simpleinvoice.gui.GBC;
import com.toedter.calendar.JDateChooser;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class JPanelRelatedDocument extends JPanel {

	private JList<String> lstRelatedDocumentForReturnDoc;
	private JTextField txtRelatedDocSearch;
	private JButton cmbSearchRelatedDocument;
	private JRadioButton radioFAT, radioDDT;	
	private JDateChooser datePick1;
	/**
	 * The only store of entries, and both text methods work on it alone.
	 */
	private DefaultListModel<RelatedDocument> relatedDocumentModel;
	/**
	 * Kept so the add listener can reset the radio choice after each addition.
	 */
	private final int documentType;
			
	@SuppressWarnings("unchecked")
	public JPanelRelatedDocument(final Document document)
	{
		this.documentType = document.getDocumentType();
		this.relatedDocumentModel = new DefaultListModel<RelatedDocument>();
		// The raw constructor is what lets a RelatedDocument model sit behind a field typed
		// JList<String>.
		lstRelatedDocumentForReturnDoc = new JList(relatedDocumentModel);
		Dimension dim = new Dimension(150,150);
		lstRelatedDocumentForReturnDoc.setMinimumSize(dim);
		lstRelatedDocumentForReturnDoc.setPreferredSize(dim);
		lstRelatedDocumentForReturnDoc.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseClicked(MouseEvent e) 
			{
				super.mouseClicked(e);
				// double click removes the selected related document after confirmation
				if(e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1)
				{
					// Only YES removes the entry. NO, cancel or closing the dialog keeps it.
					int option = JOptionPane.showConfirmDialog(null, 
							SysTools.getLang("einv_related_doc_delete_confirmation"));
					if(option == JOptionPane.YES_OPTION){
						// Guards the case of no selection, where getSelectedIndex returns -1.
						if(lstRelatedDocumentForReturnDoc.getSelectedIndex() >= 0){
							relatedDocumentModel.remove(lstRelatedDocumentForReturnDoc.getSelectedIndex());
						}
					}
				}
			}			
		});
		
		txtRelatedDocSearch = this.createTextField();
		
		cmbSearchRelatedDocument = new JButton(
				new ImageIcon(Starter.class.getResource("image/add.png")));
		

		// The listener uses radioFAT and datePick1, which are created further down. It only runs
		// on a click after construction ends, so both are set by then.
		cmbSearchRelatedDocument.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The text must not be blank and must not contain '#', because '#' separates
				// entries in the stored string. For example, "12#3" is ignored.
				if(!txtRelatedDocSearch.getText().isEmpty() 
						&& txtRelatedDocSearch.getText().trim().length() > 0
						&& !txtRelatedDocSearch.getText().contains("#"))
				{
					RelatedDocument relatedDocument = new RelatedDocument();
					// FAT gives type 1 and DDT gives type 3.
					relatedDocument.setType(radioFAT.isSelected() ? 1 : 3);
					// The untrimmed text is stored, so leading or trailing spaces are kept.
					relatedDocument.setDocumentNumber(txtRelatedDocSearch.getText());
					relatedDocument.setDate(datePick1.getDate());

					relatedDocumentModel.addElement(relatedDocument);
					
					// Resets to the default choice: FAT when the document type is 2, otherwise
					// DDT, which is then the only radio on screen.
					if(documentType == 2){
						radioFAT.setSelected(true);
					}else{
						radioDDT.setSelected(true);
					}
				
					txtRelatedDocSearch.setText("");
					datePick1.setDate(new Date());
				}
			}
		});
		
		
		radioFAT = new JRadioButton("FAT");
		radioDDT = new JRadioButton("DDT");
		ButtonGroup group = new ButtonGroup();
		group.add(radioFAT);
		group.add(radioDDT);
		// FAT is the default, but it is overridden below for types other than 2.
		radioFAT.setSelected(true);
		
		datePick1 = new JDateChooser();
		datePick1.setDateFormatString("yyyy-MM-dd");
		datePick1.setDate(new Date());
		
		this.setLayout(new GridBagLayout());
				
		// Pre-incrementing means the first row used is 1.
		int ligne = 0;
		this.add(new JScrollPane(lstRelatedDocumentForReturnDoc), 
				new GBC(0,++ligne,4,1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		
		// Only type 2 shows both radios. Other types show DDT alone and preselect it, so every
		// entry they add gets type 3.
		if(document.getDocumentType() == 2)
		{
			this.add(radioFAT,
					new GBC(0,++ligne,2,1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
			this.add(radioDDT,
					new GBC(2,ligne,2,1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));			
		}else{
			radioDDT.setSelected(true);
			this.add(radioDDT,
					new GBC(2,++ligne,2,1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		}
		this.add(new XLabel(SysTools.getLang("einv_input_related_date")),
				new GBC(0,++ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		this.add(datePick1,
				new GBC(1,ligne,3,1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		this.add(new XLabel(SysTools.getLang("einv_input_related_doc_num")),
				new GBC(0,++ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));	
		
		this.add(txtRelatedDocSearch,
				new GBC(1,ligne,2,1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));		
		
		this.add(cmbSearchRelatedDocument,
				new GBC(3,ligne,1,1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
	}
	
	public JList<String> getLstRelatedDocumentForReturnDoc() {
		return lstRelatedDocumentForReturnDoc;
	}

	/**
	 * Replaces only the field. The panel keeps displaying the list added during construction, and
	 * relatedDocumentModel is not changed.
	 */
	public void setLstRelatedDocumentForReturnDoc(
			JList<String> lstRelatedDocumentForReturnDoc) {
		this.lstRelatedDocumentForReturnDoc = lstRelatedDocumentForReturnDoc;
	}	

	public JTextField getTxtRelatedDocSearch() {
		return txtRelatedDocSearch;
	}

	/**
	 * Only the field changes. The add listener reads this field, while the layout still shows the
	 * original text field.
	 */
	public void setTxtRelatedDocSearch(JTextField txtRelatedDocSearch) {
		this.txtRelatedDocSearch = txtRelatedDocSearch;
	}

	public JButton getCmbSearchRelatedDocument() {
		return cmbSearchRelatedDocument;
	}

	public void setCmbSearchRelatedDocument(JButton cmbSearchRelatedDocument) {
		this.cmbSearchRelatedDocument = cmbSearchRelatedDocument;
	}
	
	/**
	 * Joins each entry's string form with '#' and then drops the trailing '#'. For example,
	 * entries A and B give "A#B", and an empty model gives an empty string.
	 */
	public String getRelatedDocumentTxt(){
		String relatedDocumentTxt = "";
		for(int i = 0 ; i < relatedDocumentModel.getSize() ; i++){
			relatedDocumentTxt += relatedDocumentModel.getElementAt(i) + "#";
		}
		
		if(relatedDocumentTxt.endsWith("#")){
			relatedDocumentTxt = relatedDocumentTxt.substring(0, relatedDocumentTxt.length() - 1);
		}
		
		return relatedDocumentTxt;
	}

	public void setRelatedDocumentTxt(String relatedTxt)
	{
		// Null or empty input leaves the model untouched.
		if(relatedTxt != null && !relatedTxt.isEmpty())
		{
			if(relatedTxt.contains("#"))
			{
				// split drops trailing empty pieces, but an empty piece between two '#' signs is
				// still passed to parseFromTxt. For example, "A##B" yields three pieces.
				String[] relatedDocs = relatedTxt.split("#");
				// The model is cleared only in this branch. Single-entry text is appended to the
				// existing entries without clearing them.
				relatedDocumentModel.clear();
				for(int i = 0 ; i < relatedDocs.length ; i ++)
				{
					relatedDocumentModel.addElement(
							RelatedDocument.parseFromTxt(relatedDocs[i]));
				}
			}else //there is only 1 related document
			{
				relatedDocumentModel.addElement(RelatedDocument.parseFromTxt(relatedTxt));
			}
		}
	}

	/**
	 * Gives the field a fixed 150x25 minimum and preferred size so the grid layout keeps it at
	 * that size.
	 */
	private JTextField createTextField()
	{
		JTextField txtField = new JTextField();
		Dimension dim = new Dimension(150,25);
		txtField.setMinimumSize(dim);
		txtField.setPreferredSize(dim);
		return txtField;
	}
}
