/*
 * Lists every language known to IsoUnits in a combo box, preselects the entry matching the stored
 * "language" setting, and on save stores the chosen code, reloading the language strings and
 * asking for a restart only when the code changed. init() must run before save(), because save
 * compares against the code that init read.
 */
package com.valrora.mobilecommande.gui.options;

import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.gui.AbstractOptionPane;
import com.valrora.simpleinvoice.tools.IsoUnits;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * 语言选项
 */
class LanguageOption extends AbstractOptionPane {
    private String selectedLanguage;
    JComboBox<String> cmboxLanguage = new JComboBox<>();

    public LanguageOption() {
        for (String key : IsoUnits.getLanguages().keySet()) {
            String nameEn = IsoUnits.getLanguages().get(key).getLangNameEn();
            String nameOrg = IsoUnits.getLanguages().get(key).getLangNameOrg();

            // Exact comparison, so a language whose English and native names match gets a single
            // name, e.g. "key - English" instead of "key - English - English".
            if (nameEn.compareTo(nameOrg) == 0) {
                cmboxLanguage.addItem(key + " - " + nameEn);
            } else {
                cmboxLanguage.addItem(key + " - " + nameEn + " - " + nameOrg);
            }
        }

        addComponent("Language", cmboxLanguage);

        init();
    }

    protected void init() {
        //当前用户已选择的语言
        selectedLanguage = SysTools.getSetting("language");
        //选中与当前语言匹配的列表项
        for (int i = 0; i < cmboxLanguage.getItemCount(); i++) {
            // Prefix match: the stored code picks the first label starting with it, and the loop
            // then stops.
            if (cmboxLanguage.getItemAt(i).startsWith(selectedLanguage)) {
                cmboxLanguage.setSelectedItem(cmboxLanguage.getItemAt(i));
                break;
            }
        }
    }

    protected void save() {
        // Keeps the first two characters of the label, which are the key when the key has two
        // letters; e.g. "fr - French - Français" gives "fr".
        String userSelectedLangCode = ((String) cmboxLanguage.getSelectedItem()).substring(0, 2);

        //通过选择加载语言，并将其保存在设置中
        SysTools.setSetting("language", userSelectedLangCode);
        // The comparison ignores case.
        if (!selectedLanguage.equalsIgnoreCase(userSelectedLangCode)) {
            SysTools.loadLanguage();
            JOptionPane.showMessageDialog(null, SysTools.getLang("language_changed_restart"));
        }
    }

    @Override
    public String toString() {
        return null;
    }

}
