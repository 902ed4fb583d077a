/*
 * Option tab that lists the times of the "files" backups from BackupAndReload in a combo box. Its
 * toString returns the chosen time, which ReloadDialog passes on for reloading.
 */
package com.valrora.mobilecommande.gui.reload;

import com.valrora.easyupdate.BackupAndReload;
import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.gui.AbstractOptionPane;

import java.util.List;

import javax.swing.JComboBox;

public class ReloadFilesOptions extends AbstractOptionPane {
	JComboBox comboBox;
	public ReloadFilesOptions() {
		init();
	}
	
	@Override
	protected void init() {
		comboBox = new JComboBox();
		// The leading empty entry stands for "nothing chosen". It stays selected only when no
		// backups exist, because each added time resets the selection to index 1, the first listed
		// time.
		comboBox.addItem("");
		comboBox.setSelectedIndex(0);
		List<String> listTime = BackupAndReload.getInstance().getBacupListTime("files");
		for(String time:listTime) {
			comboBox.addItem(time);
			comboBox.setSelectedIndex(1);
		}
		addSeparator(SysTools.getLang("layout_and_configs"));
		addSeparator();
		
		addComponent(SysTools.getLang("valid_backup_list"), comboBox);
		
		addSeparator();
	}

	@Override
	protected void save() {
	}
	@Override
	public String toString() {
		return (String)this.comboBox.getSelectedItem();
	}
}
