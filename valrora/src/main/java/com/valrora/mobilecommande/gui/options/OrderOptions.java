/*
 * Builds the order and printing settings page. The constructor creates every control and lays out
 * most of them; some sections appear only for a country or setting condition. init() then fills
 * all controls from stored settings, and save() writes them back under the same keys. Controls
 * that are not shown are still loaded and saved. The Chinese PDF font checkbox and the email test
 * button write settings and persist them at once, outside save(). The output and email test
 * buttons check their input and then start a test send.
 */
package com.valrora.mobilecommande.gui.options;

import com.dtflys.forest.utils.StringUtils;
import com.valrora.mobilecommande.Starter;
import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.gui.AbstractOptionPane;
import com.valrora.mobilecommande.gui.JasperFilter;
import com.valrora.simpleinvoice.gui.JTextFieldPlaceHolder;
import com.valrora.tools.MailTool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.MessagingException;
import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class OrderOptions extends AbstractOptionPane {
    /**
     * Holds "0" to "9". save() stores the chosen string as "document_cache", and "0" deletes the
     * cache file.
     */
    JComboBox<String> cmboxOrderCachedCopy = new JComboBox<>(); //订单缓存副本
    JComboBox<String> cmboxPrinters;
    JComboBox<String> cmboxItemsOrderBy;
    /**
     * Holds "1" to "3". init() selects the stored string, so a stored value outside this list
     * leaves the selection unchanged.
     */
    JComboBox<String> cmboxPrintPageCopy;
    JComboBox<String> cmboxPrinterLayouts;
    JTextField txtDocumentName; //文档名称
    JTextArea txtOrderComment; //订单注释
    JCheckBox ckPrintCompanyInformation; //打印公司信息
    JCheckBox ckPrintDocumentNumber; //打印文档编号
    JCheckBox ckNoPrintShopAppOrder; //不打印 APP 订单
    JCheckBox ckDownloadImage; //下载图像
    JCheckBox ckSendPdfToCustomer; //将 PDF 发送给客户
    JLabel lblPdfSavePathJ;  // Pdf 保存文件路径
    JLabel lblExcelSavePath;//Excel 保存文件路径
    JCheckBox ckPdfZh;
    private JPanel outputPanel; //输出面板
    // 订单输出 key
    JTextField txtOutputKey;
    // 订单输出 url
    JTextField txtOutputUrl;
    // 输出测试按钮
    private JButton btnTest;
    JPanel panelEmail;
    // 发送邮件地址
    JTextFieldPlaceHolder txtEmailFrom;
    // 用于指定邮件标题（主题）的文本字段。
    JTextFieldPlaceHolder txtEmailSubject;
    // 邮件测试按钮
    JButton btnTestEmail;

    /**
     * Every field must be created before init() runs at the end, because init() writes to each
     * control, including those not added to the page.
     */
    public OrderOptions() {
        //订单缓存份数可选 0-9
        for (int i = 0; i < 10; i++) {
            cmboxOrderCachedCopy.addItem(Integer.toString(i));
        }

        // 打印布局模版列表
        cmboxPrinterLayouts = createLayoutSelector();

        // 打印机下拉框 + 每页拷贝
        cmboxPrinters = new JComboBox<>();
        cmboxPrintPageCopy = new JComboBox<>();
        cmboxPrintPageCopy.addItem("1");
        cmboxPrintPageCopy.addItem("2");
        cmboxPrintPageCopy.addItem("3");

        // 物料排序方式
        cmboxItemsOrderBy = new JComboBox<>();
        // Each label begins with its own index and a dot. init() selects by index from
        // "items_order_by", and save() stores the label's first character, so labels and indexes
        // must stay aligned and single-digit.
        cmboxItemsOrderBy.addItem("0." + SysTools.getLang("item_order_none"));
        cmboxItemsOrderBy.addItem("1." + SysTools.getLang("item_order_by_bc"));
        cmboxItemsOrderBy.addItem("2." + SysTools.getLang("item_order_by_reference"));
        cmboxItemsOrderBy.addItem("3." + SysTools.getLang("item_order_by_material"));
        cmboxItemsOrderBy.addItem("4." + SysTools.getLang("item_order_by_name"));
        cmboxItemsOrderBy.addItem("5." + SysTools.getLang("item_order_by_category"));
        cmboxItemsOrderBy.addItem("6." + SysTools.getLang("item_order_by_warehouse_position"));

        // 打印公司信息 + 打印文档编号 + 不打印App订单
        ckPrintCompanyInformation = new JCheckBox("");
        ckPrintDocumentNumber = new JCheckBox("");
        ckNoPrintShopAppOrder = new JCheckBox(SysTools.getLang("no_print_appshop_order"));
        ckDownloadImage = new JCheckBox(SysTools.getLang("download_image"));
        ckSendPdfToCustomer = new JCheckBox(SysTools.getLang("sen_pdf_order_to_customer"));
        // 文档名称文本框 + 订单注释文本框
        txtDocumentName = creatJTextField();
        // The 4-row area is wrapped in a JScrollPane when added, so longer comments scroll.
        txtOrderComment = new JTextArea(4, 4);

        //输出面板设置（order output pane settings）
        outputPanel = new JPanel();
        // 订单输出 key 输入框
        txtOutputKey = new JTextField();
        // The fixed width keeps the key field and the test button side by side in outputPanel's
        // flow layout.
        txtOutputKey.setPreferredSize(new Dimension(350, 24));
        // 订单输出 url 输入框
        txtOutputUrl = new JTextField();
        // 输出测试按钮（output test button）
        btnTest = new JButton(SysTools.getLang("output_test"));
        btnTest.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String key = txtOutputKey.getText();
                String url = txtOutputUrl.getText();
                if (key.length() < 4 || url.length() < 10) {
                    String info = SysTools.getLang("output_text_error") + '\n' +
                            "Key " + SysTools.getLang("length") + ">= 4\n" +
                            "Url " + SysTools.getLang("example") + ": http://xxx.xxx.xxx/order or https://203.0.113.101/order";
                    log.error(info);
                    SysTools.showInfo("Text Error", info);
                } else if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                    String info = SysTools.getLang("output_text_error") + '\n' +
                            "Url " + SysTools.getLang("example") + ": http://xxx.xxx.xxx/order or https://203.0.113.101/order";
                    log.error(info);
                    SysTools.showInfo("Text Error", info);
                } else {
                    SysTools.getOrderOutputInstance().outputTest(key, url);
                }
            }
        });
        outputPanel.setBorder(BorderFactory.createEmptyBorder());
        // No border and zero gaps, so the key field and button line up in the form like a single
        // control.
        outputPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));

        outputPanel.add(txtOutputKey);
        outputPanel.add(btnTest);

        // email panel
        panelEmail = createEmailAddressPanel();
        // Created after panelEmail, whose listener reads this field only when clicked, so the
        // order is harmless.
        txtEmailFrom = new JTextFieldPlaceHolder(SysTools.getLang("email_from_placeholder"));
        btnTestEmail = new JButton(SysTools.getLang("send_email_test"));

        //添加字符串组件以格式化的方式在面板上
        //默认文档缓存份数
        addComponent(SysTools.getLang("order_cached_copy"), cmboxOrderCachedCopy);
        // 打印机列表
        addComponent(SysTools.getLang("order_printer"), cmboxPrinters);
        // 不打印 APP 订单
        addComponent("", ckNoPrintShopAppOrder);
        addComponent("", ckDownloadImage);
        // 每页拷贝数
        addComponent(SysTools.getLang("print_page_copy"), cmboxPrintPageCopy);
        //文档布局
        addComponent(SysTools.getLang("document_layout"), cmboxPrinterLayouts);
        // 物料排序方式
        addComponent(SysTools.getLang("items_order_by"), cmboxItemsOrderBy);
        //文档名称
        addComponent(SysTools.getLang("document_name"), txtDocumentName);
        //打印公司信息
        addComponent(SysTools.getLang("print_company_information"), ckPrintCompanyInformation);
        //打印文档编号
        addComponent(SysTools.getLang("print_document_number"), ckPrintDocumentNumber);
        //订单注释
        addComponent(SysTools.getLang("order_comment"), new JScrollPane(txtOrderComment));

        // The order output section, the URL field and the key panel are added only when the
        // configured country is exactly "TR".
        if ("TR".compareTo(SysTools.getCountryISOFromSettings()) == 0) {// 国家为土耳其时显示订单输出设置
            // 订单输出设置
            String theTitle = SysTools.getLang("output_order_info");
            addSeparator(theTitle);

            // 订单输出 URL
            addComponent(SysTools.getLang("output_url"), txtOutputUrl);
            // 订单输出 KEY
            addComponent(SysTools.getLang("output_key"), outputPanel);
        }

        // PDF 路径设置
        addSeparator("PDF & Excel");
        // The label shows the chosen folder, and the icon button at EAST opens the chooser.
        JPanel pdfSavePathPanel = new JPanel(new BorderLayout());
        lblPdfSavePathJ = new JLabel("");
        pdfSavePathPanel.add(lblPdfSavePathJ, BorderLayout.CENTER);
        JButton cmbPathChooser = new JButton(new ImageIcon(Starter.class.getResource("image/add.png")));
        cmbPathChooser.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                // The chooser starts in the working folder and accepts directories only, with the
                // all-files filter removed.
                chooser.setCurrentDirectory(new File(SysTools.currentWorkingFolder));
                chooser.setDialogTitle("Folder chooser");
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                chooser.setAcceptAllFileFilterUsed(false);

                // Cancelling clears the label rather than keeping the previous path, so a later
                // save() stores an empty PDF path.
                if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                    lblPdfSavePathJ.setText(chooser.getSelectedFile().getAbsolutePath());
                } else {
                    lblPdfSavePathJ.setText("");
                    System.out.println("No Selection ");
                }

                // ckPdfZh is assigned only after this listener is registered, but the listener
                // runs on a click after construction, when the field is set. The font option is
                // shown only while a PDF path is present.
                ckPdfZh.setVisible(!StringUtils.isBlank(lblPdfSavePathJ.getText()));
            }
        });
        //Pdf 中添加 中文字体支持
        ckPdfZh = new JCheckBox(SysTools.getLang("pdf_zh_support"));
        ckPdfZh.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Stored and persisted immediately, independent of save().
                SysTools.setSetting("pdf_order_zh_support", ckPdfZh.isSelected() ? "true" : "false");
                SysTools.saveSettings();
            }
        });

        addComponent("", ckPdfZh);
        // Hidden at first; init() recomputes its visibility from the loaded PDF path.
        ckPdfZh.setVisible(false);
        pdfSavePathPanel.add(cmbPathChooser, BorderLayout.EAST);
        addComponent(SysTools.getLang("pdf_path"), pdfSavePathPanel);

        // Shown only when SysTools reports the ITALY condition, but its value is loaded and saved
        // either way.
        if (SysTools.isFromCountryAndXmlOpthionCheckFileExist("ITALY")) {
            addComponent("", ckSendPdfToCustomer);
        }
        // excel 路径设置
        JPanel excelSavePathPanel = new JPanel(new BorderLayout());
        lblExcelSavePath = new JLabel("");
        excelSavePathPanel.add(lblExcelSavePath, BorderLayout.CENTER);
        JButton cmbExcelPathChooser = new JButton(new ImageIcon(Starter.class.getResource("image/add.png")));
        cmbExcelPathChooser.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                chooser.setCurrentDirectory(new File(SysTools.currentWorkingFolder));
                chooser.setDialogTitle("Folder chooser");
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                chooser.setAcceptAllFileFilterUsed(false);

                // Same behaviour as the PDF chooser, except that no visibility is updated.
                if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                    lblExcelSavePath.setText(chooser.getSelectedFile().getAbsolutePath());
                } else {
                    lblExcelSavePath.setText("");
                    System.out.println("No Selection ");
                }
            }
        });
        excelSavePathPanel.add(cmbExcelPathChooser, BorderLayout.EAST);
        addComponent(SysTools.getLang("excel_path"), excelSavePathPanel);

        // send pdf via email

        String sendPdfbyEmail = SysTools.getSetting("send_pdf_by_email", "");

        //选择从邮件发送PDF模式
        if ("true".compareTo(sendPdfbyEmail) == 0) {
            String theTitle = SysTools.getLang("send_pdf_by_email");
            addSeparator(theTitle);
            // 输入邮件地址
            addComponent(SysTools.getLang("lable_email_from"), txtEmailFrom);
            addComponent("", panelEmail);
        } else {
            if (StringUtils.isBlank(sendPdfbyEmail)) {
                SysTools.setSetting("send_pdf_by_email", "false");
            }
        }
        // Runs last, once every control exists.
        init();
    }

    @Override
    protected void init() {
        // The printer list is rebuilt on every init(), so printers added since the last call
        // appear.
        loadPrinters(cmboxPrinters);
        //从保存设置中加载选定的打印机
        SysTools.loadSelectPrinterFromSaveSettings("printer_name", cmboxPrinters);
        // 设置保存中的每份打印页拷贝数
        cmboxPrintPageCopy.setSelectedItem(SysTools.getSetting("print_page_copy"));

        // 默认 print_document_layout=report/model_2.jasper
        String layoutName = SysTools.getSetting("print_document_layout", "report/model_2.jasper");
        // Drops everything up to the first '/', e.g. "report/model_2.jasper" becomes
        // "model_2.jasper", matching the bare file names in the combo. With no '/', indexOf gives
        // -1, so the whole name is kept. save() adds the "report/" prefix back.
        layoutName = layoutName.substring(layoutName.indexOf('/') + 1, layoutName.length());
        cmboxPrinterLayouts.setSelectedItem(layoutName);
        //默认打印公司信息 true
        ckPrintCompanyInformation.setSelected(Boolean.parseBoolean(SysTools.getSetting("doc_print_company_info", "true")));

        //默认打印App订单 false
        ckNoPrintShopAppOrder.setSelected(Boolean.parseBoolean(SysTools.getSetting("no_print_appshop_order", "false")));
        ckDownloadImage.setSelected(Boolean.parseBoolean(SysTools.getSetting("download_image", "false")));

        //默认打印文档编号 true
        ckPrintDocumentNumber.setSelected(Boolean.parseBoolean(SysTools.getSetting("doc_print_doc_number", "true")));
        // 该选项仅在意大利时显示
        ckSendPdfToCustomer.setSelected(Boolean.parseBoolean(SysTools.getSetting("auto_send_order_pdf", "false")));
        //默认文档名称
        String defaultName = SysTools.getLang("print_doc_name_order");
        // Falls back to the localized default document name when "doc_header" is unset.
        txtDocumentName.setText(SysTools.getSetting("doc_header", defaultName));

        //默认订单注释
        txtOrderComment.setText(SysTools.getSetting("default_order_comment"));
        //默认 PDF 保存路径
        lblPdfSavePathJ.setText(SysTools.getSetting("document_pdf_path"));
        //默认 Excel 保存路径
        lblExcelSavePath.setText(SysTools.getSetting("document_excel_path"));

        // 物料排序方式（默认值为 1）
        String orderBy = SysTools.getSetting("items_order_by", "1");
        // The stored digit is used as an index, e.g. "4" selects the "4." entry, so it must be a
        // number from 0 to 6.
        cmboxItemsOrderBy.setSelectedIndex(Integer.parseInt(orderBy));
        //默认订单缓存份数
        cmboxOrderCachedCopy.setSelectedItem(SysTools.getSetting("document_cache", "5"));
        //默认输出地址
        txtOutputUrl.setText(SysTools.getSetting("output_url_value", ""));
        //默认输出 KEY
        txtOutputKey.setText(SysTools.getSetting("output_key_value", ""));

        // Only the exact string "true" ticks the box.
        ckPdfZh.setSelected("true".compareTo(SysTools.getSetting("pdf_order_zh_support", "false")) == 0);

        // Same visibility rule as in the path chooser: the option is shown only while a PDF path
        // is set.
        ckPdfZh.setVisible(!StringUtils.isBlank(lblPdfSavePathJ.getText()));

        //默认邮箱地址
        txtEmailFrom.setText(SysTools.getSetting("txt_email_from", ""));
    }

    @Override
    protected void save() {
        //保存设置中已保存的所选打印机
        SysTools.setSetting("printer_name", SysTools.getSelectedPrinterFromComboBox(cmboxPrinters));
        // 保存每份打印页拷贝数
        SysTools.setSetting("print_page_copy", (String) cmboxPrintPageCopy.getSelectedItem());

        // 保存设置中的打印公司信息
        SysTools.setSetting("doc_print_company_info", ckPrintCompanyInformation.isSelected() ? "true" : "false");
        // 保存设置中的打印文档编号
        SysTools.setSetting("doc_print_doc_number", ckPrintDocumentNumber.isSelected() ? "true" : "false");
        // 保存设置中不打印APP订单
        SysTools.setSetting("no_print_appshop_order", ckNoPrintShopAppOrder.isSelected() ? "true" : "false");

        SysTools.setSetting("download_image", ckDownloadImage.isSelected() ? "true" : "false");

        //文档名称
        String defaultName = SysTools.getLang("print_doc_name_order");
        String curName = txtDocumentName.getText();
        // "doc_header" is written only when the text differs from the localized default name.
        if (defaultName.compareTo(curName) != 0) //发生了变化
        {
            SysTools.setSetting("doc_header", curName);
        }
        //保存当前使用的模版，类似于 report/model_2.jasper
        SysTools.setSetting("print_document_layout", "report/" + (String) cmboxPrinterLayouts.getSelectedItem());
        //保存默认注释
        SysTools.setSetting("default_order_comment", txtOrderComment.getText());
        //保存 PDF 保存路径
        SysTools.setSetting("document_pdf_path", lblPdfSavePathJ.getText());
        //保存 Excel 保存路径
        SysTools.setSetting("document_excel_path", lblExcelSavePath.getText());
        //保存物料信息排序规则
        SysTools.setSetting("items_order_by", ((String) cmboxItemsOrderBy.getSelectedItem()).substring(0, 1));
        //保存文档缓存份数
        SysTools.setSetting("document_cache", (String) cmboxOrderCachedCopy.getSelectedItem());
        //保存是否自动发送 PDF 到 客户
        SysTools.setSetting("auto_send_order_pdf", ckSendPdfToCustomer.isSelected() ? "true" : "false");
        // Reads back the value just stored, one of "0" to "9".
        int maxCache = Integer.parseInt(SysTools.getSetting("document_cache"));

        //当设置为0时不使用缓存，所以删除缓存文件
        if (maxCache == 0) {
            // A cache setting of 0 means no cache, so the cache file under the data folder is
            // removed.
            File tmp = new File(SysTools.currentWorkingFolder + "/data/cache.data");
            tmp.delete(); // delete cachefile if settings 0
        }

        //保存输出 KEY
        SysTools.setSetting("output_key_value", txtOutputKey.getText());
        //保存输出 URL
        SysTools.setSetting("output_url_value", txtOutputUrl.getText());

        //保存邮件地址
        SysTools.setSetting("txt_email_from", txtEmailFrom.getText());

    }

    @Override
    public String toString() {
        return null;
    }

    //返回 printer 页面的文档布局模版
    JComboBox<String> createLayoutSelector() {
        // Lists the layout files in the working folder's "report" directory as bare file names.
        JComboBox<String> cmbo = new JComboBox<>();
        //指定从哪里读取模版
        File f = new File(SysTools.currentWorkingFolder + "/report");
        // The folder is created first, so the listing below has a directory to read.
        if (!f.exists()) {
            f.mkdirs();
        }

        //用于特定文件类型（.jasper）进行文件过滤
        FileFilter jf = new JasperFilter();
        File[] files = f.listFiles(jf);
        //以文件名排序
        Arrays.sort(files);
        for (File ff : files) {
            cmbo.addItem(ff.getName());
        }
        return cmbo;
    }

    // 创建文本框
    JTextField creatJTextField() {
        return new JTextField();
    }

    public void loadPrinters(JComboBox ck) {
        ck.removeAllItems();
        ck.removeAllItems();
        // An empty attribute set with the AUTOSENSE stream flavor asks for every print service
        // that accepts such streams.
        PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
        DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
        PrintService[] printService = PrintServiceLookup.lookupPrintServices(flavor, pras);
        PrintService service = null;
        // The first two entries are always the preview and no-print choices, followed by each
        // found printer's name.
        ck.addItem(SysTools.getLang("printer_preview"));
        ck.addItem(SysTools.getLang("no_print"));
        for (PrintService p : printService) {
            ck.addItem(p.getName());
        }

    }

    /**
     * Builds the panel holding the email test button. The button's listener validates the sender
     * address, saves it, and sends a test mail to that same address.
     */
    private JPanel createEmailAddressPanel() {
        JPanel panelControl = new JPanel();

        panelControl.setBorder(BorderFactory.createEmptyBorder());
        panelControl.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
        btnTestEmail = new JButton(SysTools.getLang("send_email_test"));
        btnTestEmail.setPreferredSize(new Dimension(300, 24));
        panelControl.add(btnTestEmail);
        btnTestEmail.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String from = txtEmailFrom.getText();
                // A valid address is stored and persisted before sending; an invalid one shows a
                // message and stops without sending.
                if (MailTool.validateEmailAddress(from)) {
                    SysTools.setSetting("txt_email_from", txtEmailFrom.getText());
                    SysTools.saveSettings();
                } else {
                    SysTools.showInfo("Email address invalidate", SysTools.getLang("email_address_invalidate"));
                    return;
                }

                // An attachment file in the data folder is created empty if missing. A creation
                // failure is only printed, and the send is still attempted.
                File file1 = new File(SysTools.currentWorkingFolder + "/data/EmailTest.txt");
                if (!file1.exists()) {
                    try {
                        file1.createNewFile();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                List<File> listFile = new ArrayList<>();
                listFile.add(file1);
                boolean bSent = true;
                // The test mail goes back to the sender address itself.
                String to = from;
                try {
                    MailTool.sendEmail(to, "Test send email", "This is a test email", listFile);
                } catch (MessagingException ex) {
                    ex.printStackTrace();
                    bSent = false;
                } catch (IOException ex) {
                    ex.printStackTrace();
                    bSent = false;
                } catch (GeneralSecurityException ex) {
                    ex.printStackTrace();
                    bSent = false;
                }
                // Any of the three caught exceptions gives the error dialog. Otherwise "{}" in the
                // success text is replaced by the address.
                if (!bSent) {
                    SysTools.showInfo("Email send error", SysTools.getLang("email_send_error"));
                } else {
                    String info = SysTools.getLang("email_send_successfully");
                    info = info.replace("{}", to);
                    SysTools.showInfo("Email send successfully", info);
                }

            }
        });

        return panelControl;
    }
}
