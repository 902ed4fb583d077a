/*
 * Turns a Document into an Italian electronic-invoice object tree, validates it, and writes it out
 * as XML with JAXB. generateXML is the entry point. It runs the interactive documentCheck, the
 * cash-quota test and check, picks a send number, then builds the header (transmission, vendor,
 * customer) and the body (general data, transport, related documents, lines, shipping, discount,
 * summary, payment). It then calls toConsole and toFile. generateXML sets the static flag
 * isNewSequenceNumber and toFile reads it, so toFile has to run in the same generateXML call.
 * Generation also changes the Document: it flips signs on negative-quantity items, removes line
 * discounts and rewrites the document discount as an absolute amount.
 */
package com.valrora.simpleinvoice.tools;

import com.dtflys.forest.utils.StringUtils;
import com.valrora.mobilecommande.SysTools;
import com.valrora.simpleinvoice.InvoiceOperator;
import com.valrora.simpleinvoice.data.Document;
import com.valrora.simpleinvoice.data.DocumentItem;
import com.valrora.simpleinvoice.data.italianxmlinvoice.Address;
import com.valrora.simpleinvoice.data.italianxmlinvoice.Contact;
import com.valrora.simpleinvoice.data.italianxmlinvoice.Customer;
import com.valrora.simpleinvoice.data.italianxmlinvoice.ElectronicInvoice;
import com.valrora.simpleinvoice.data.italianxmlinvoice.GeneralData;
import com.valrora.simpleinvoice.data.italianxmlinvoice.GeneralDocumentData;
import com.valrora.simpleinvoice.data.italianxmlinvoice.HeadOffice;
import com.valrora.simpleinvoice.data.italianxmlinvoice.InvoiceBody;
import com.valrora.simpleinvoice.data.italianxmlinvoice.InvoiceHeader;
import com.valrora.simpleinvoice.data.italianxmlinvoice.ItemCode;
import com.valrora.simpleinvoice.data.italianxmlinvoice.ItemsData;
import com.valrora.simpleinvoice.data.italianxmlinvoice.LineDetail;
import com.valrora.simpleinvoice.data.italianxmlinvoice.LineDetailAutreReference;
import com.valrora.simpleinvoice.data.italianxmlinvoice.PaymentData;
import com.valrora.simpleinvoice.data.italianxmlinvoice.PaymentDetail;
import com.valrora.simpleinvoice.data.italianxmlinvoice.PersonalData;
import com.valrora.simpleinvoice.data.italianxmlinvoice.PersonalName;
import com.valrora.simpleinvoice.data.italianxmlinvoice.RelatedDDT;
import com.valrora.simpleinvoice.data.italianxmlinvoice.RelatedInvoice;
import com.valrora.simpleinvoice.data.italianxmlinvoice.ResumeData;
import com.valrora.simpleinvoice.data.italianxmlinvoice.TransmissionData;
import com.valrora.simpleinvoice.data.italianxmlinvoice.TransportData;
import com.valrora.simpleinvoice.data.italianxmlinvoice.VATID;
import com.valrora.simpleinvoice.data.italianxmlinvoice.Vendor;
import com.valrora.simpleinvoice.data.italianxmlinvoice.VirtualTimbreData;
import com.valrora.simpleinvoice.data.italianxmlinvoice.related.RelatedDocument;
import com.valrora.tools.StrUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.log4j.Logger;

/**
 * Stateless apart from the static logger, the two static date formats and the isNewSequenceNumber
 * flag. Every method is static, and the class is used without creating instances.
 */
public class InvoiceItalianXMLOperator {

    private static Logger log = Logger.getLogger(InvoiceItalianXMLOperator.class);

    /**
     * Static instances shared by check and generateXML. The exemption date tag is validated and
     * read with the dd/MM/yyyy pattern, then written into the XML with the yyyy-MM-dd pattern.
     */
    final static DateFormat yyyyMMdd_DateFormat = new SimpleDateFormat("yyyy-MM-dd");
    final static DateFormat ddMMyyyy_DateFormat = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Prints the formatted XML to standard output. A JAXBException is printed and swallowed, so
     * generateXML still goes on to toFile when the console dump fails.
     */
    public static void toConsole(ElectronicInvoice inv) {
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(ElectronicInvoice.class);

            Marshaller jaxbMarshaller = jaxbContext.createMarshaller();

            // output pretty printed
            jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

            jaxbMarshaller.marshal(inv, System.out);

        } catch (JAXBException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marshals the same invoice twice: once into a folder named after today through
     * SysTools.sdfyyyymmdd, and once into data/xmlinvoices/to_send/. Then, for a freshly chosen
     * send number only, it records that number on the document and moves the stored sequence
     * forward. It reads the send number and seller fiscal number back from the built invoice
     * rather than taking them as parameters.
     */
    private static void toFile(ElectronicInvoice inv,int idDoc) throws Exception {
        JAXBContext jaxbContext = JAXBContext.newInstance(ElectronicInvoice.class);
        Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
        String  defaultXMLInvoiceFolder = SysTools.currentWorkingFolder + "/data/xmlinvoices/" + SysTools.sdfyyyymmdd.format(new Date()) + "/";
        String  toSendXMLInvoiceFolder = SysTools.currentWorkingFolder + "/data/xmlinvoices/to_send/";
        File fileCurrentXmlInvoiceFolder = new File(defaultXMLInvoiceFolder);
        File fileSendXMLInvoiceFolder = new File(toSendXMLInvoiceFolder);

        // mkdir creates only the last folder, so data/xmlinvoices must already exist under the
        // working folder or the FileOutputStream below cannot open.
        if (!fileCurrentXmlInvoiceFolder.exists()) fileCurrentXmlInvoiceFolder.mkdir();
        if (!fileSendXMLInvoiceFolder.exists()) fileSendXMLInvoiceFolder.mkdir();

        String sendNumber = inv.getInvoiceHeader().getTransmissionData().getInvoiceNumber();
        String bnSeller = inv.getInvoiceHeader().getVendor().getPersonalData().getFiscalNumber();
        // Strips a leading '#' so the name matches the one getToSendFile rebuilds. For example,
        // fiscal number "#01234567890" with send number 42 gives IT01234567890_42.xml.
        if (bnSeller.startsWith("#")) {
            bnSeller = bnSeller.substring(1, bnSeller.length());
        }

        jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        // Both files get the same name. Regenerating a document that keeps its send number
        // therefore overwrites its earlier XML in both folders.
        OutputStream os = new FileOutputStream(defaultXMLInvoiceFolder + "IT" + bnSeller + "_" + sendNumber + ".xml");
        OutputStream toSendOS = new FileOutputStream(toSendXMLInvoiceFolder + "IT" + bnSeller + "_" + sendNumber + ".xml");
        jaxbMarshaller.marshal(inv, os);
        jaxbMarshaller.marshal(inv, toSendOS);

        // Only true when generateXML had to draw a number from the xml_send_number_sequence
        // setting. Regenerating a document that already had a send number leaves the setting
        // alone.
        if (isNewSequenceNumber) {
            InvoiceOperator.getInstance().updateXmlSequenceNumber(sendNumber, idDoc);
            // The send number was produced with Integer.toString in generateXML, so parsing it
            // back cannot fail.
            int sNumber = Integer.parseInt(sendNumber);

            // Starts at the number just used and steps up until isXml_inv_sequence_number_Used
            // reports a free one. That value is saved as the next starting point for generateXML.
            while (isXml_inv_sequence_number_Used(sNumber)) {
                sNumber += 1;
            }

                SysTools.setSetting("xml_send_number_sequence", Integer.toString(sNumber));
                SysTools.saveSettings();
        }
    }

    /**
     * The XML of the given send number waiting in data/xmlinvoices/to_send/, named as toFile names it
     */
    public static File getToSendFile(int sendNumber) {
        // Rebuilds the to_send path from the settings, using the same "IT" + fiscal number + "_" +
        // number + ".xml" pattern as toFile, with any leading '#' removed.
        String bnSeller = SysTools.getSetting("bliv_comp_num_fiscal");
        if (bnSeller.startsWith("#")) {
            bnSeller = bnSeller.substring(1);
        }
        return new File(SysTools.currentWorkingFolder + "/data/xmlinvoices/to_send/IT" + bnSeller + "_" + sendNumber + ".xml");
    }

    /**
     * 判断 xml_inv_sequence_number 是否已经被使用
     */
    private static boolean isXml_inv_sequence_number_Used(int number) {
        // Any row in document with this sequence number counts as used. No row means free.
        ResultSet rs = SysTools.getDB().runQuery("select xml_inv_sequence_number from document where xml_inv_sequence_number=" + number);
        try {
            // A query failure is printed and reported as not used. The loops in generateXML and
            // toFile then stop at this number.
            if (!rs.next()) {
                return false;
            } else {
                return true;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Shared between generateXML, which resets and sets it, and toFile, which reads it. It is only
     * meaningful inside one generateXML call.
     */
    private static boolean isNewSequenceNumber = false;

    /**
     * Returns the built invoice after writing it. It returns null, without writing anything, when
     * the customer's Italian VAT number equals the seller's fiscal number. It throws when the user
     * declines documentCheck, the cash quota is reached, check rejects the document, or a related
     * document is dated after this one.
     */
    public static ElectronicInvoice generateXML(Document doc) throws Exception {
        // documentCheck returns false only when the user answers anything other than the first
        // option of its confirmation dialog.
        if (!documentCheck(doc)) throw new Exception(SysTools.getLang("error_generate_e_invoice"));
        log.info("Generation of XML File for invoice " + doc.getDocumentNumber());
        // Totals are captured before the line loop removes item discounts and the discount block
        // rewrites the document discount. The percent-discount amount is computed from these saved
        // values.
        double savedTotalBeforeDiscount, savedTotal, savedART15Amount, savedTotalVat;
        savedTotalBeforeDiscount = doc.getTotalBeforeDiscount();
        savedTotal = doc.getTotal();
        savedART15Amount = doc.getTotalArt15Amount();
        savedTotalVat = doc.getTotalVat();
        // The result is null for regimes outside getNatura's switch. It is only read for documents
        // without VAT.
        Nature nature = getNatura(doc);
        SysTools.getRemoteApi().getCompanyInformation();

        //检查现金金额是否超标
        if (InvoiceOperator.getInstance().isCustomerCashQuotaReached(doc)) {
            throw new Exception(SysTools.getLang("max_cash_reached_msg"));
        }

        // check can also fill in the customer country ISO from the country name. Everything below
        // reads getcCountryISO, so it must run first.
        check(doc);
        /**
         * sendNumber 用于服务器的提交
         */
        int sendNumber = 0;
        // Reset on every call, so a flag left over from an earlier generation cannot make toFile
        // advance the sequence.
        isNewSequenceNumber = false;

        // A document that already has a send number keeps it. Its file name stays the same and no
        // new sequence number is used.
        if (doc.getXmlSendNumber() > 0) {
            sendNumber = doc.getXmlSendNumber();
        } else { //第一次生成xml文件
            // A missing setting starts the search at "0". A setting stored as empty text starts it
            // at "1".
            String stringSendNumber = SysTools.getSetting("xml_send_number_sequence", "0");
            if (stringSendNumber.isEmpty()) {
                stringSendNumber = "1";
            }
            sendNumber = Integer.parseInt(stringSendNumber);
            // Skips every number already stored in document.xml_inv_sequence_number. For example,
            // with the setting at 10 and rows holding 10 and 11, the send number becomes 12.
            while (isXml_inv_sequence_number_Used(sendNumber)) {
                sendNumber += 1;
            }
            //new sequence number generated
            if (!isXml_inv_sequence_number_Used(sendNumber)) {
                isNewSequenceNumber = true;
            } else {
                isNewSequenceNumber = false;
                throw new NotConformException(SysTools.getLang("err_einv_new_sequence_number_not_generated"));
            }
        }
        //generate XML
        //Create XML file
        ElectronicInvoice invoice = new ElectronicInvoice();
        TransmissionData transmissionData = new TransmissionData();

        VATID transmissionID = new VATID();

        // The length test uses the trimmed text, and the untrimmed string is at least as long.
        // That guarantees charAt(0) and charAt(1) below exist.
        String vatNumber = SysTools.getSetting("bliv_comp_num_vat").toUpperCase();
        if (vatNumber.trim().length() < 5) {
            throw new NotConformException(SysTools.getLang("err_ei_company_vat"));
        }
        char c = vatNumber.charAt(0);
        char c1 = vatNumber.charAt(1);
        String vatNumberPartNumber;
        // Two leading letters are treated as a country prefix and dropped. For example,
        // "IT01234567890" becomes "01234567890". The country written is always "IT", whatever the
        // prefix was.
        if (Character.isAlphabetic(c) && Character.isAlphabetic(c1)) {
            vatNumberPartNumber = vatNumber.substring(2, vatNumber.length());
        } else {
            vatNumberPartNumber = vatNumber;
        }
        String vatNumberISOCountry = "IT";

        // A leading '#' on the fiscal number is removed for the XML. In check, the same '#' also
        // turns off the seller fiscal number format test.
        String bnSeller = SysTools.getSetting("bliv_comp_num_fiscal");
        if (bnSeller.startsWith("#")) {
            bnSeller = bnSeller.substring(1, bnSeller.length());
        }

        // The transmission ID uses the seller fiscal number, not the VAT number.
        transmissionID.setVatNumber(bnSeller.toUpperCase());
        transmissionID.setCountryISO(vatNumberISOCountry.toUpperCase());
        transmissionData.setTransmissionID(transmissionID);

        // Routing is chosen in this order. San Marino gets a fixed code. Any other non-Italian
        // country gets "XXXXXXX". An Italian customer whose email field contains '#' gets that
        // text without its first character, so "#ABC1234" becomes "ABC1234". An Italian address
        // containing '@' is sent as the PEC mail. Otherwise neither element is set.
        if (doc.getcCountryISO().equalsIgnoreCase("SM")) {
            transmissionData.setBuyerId("2R4GTO8");
        } else if ((!doc.getcCountryISO().equalsIgnoreCase("IT")) && (!doc.getcCountryISO().equalsIgnoreCase("SM"))) {
            transmissionData.setBuyerId("XXXXXXX");
        } else if (doc.getcEmail().contains("#")) {
            String s = doc.getcEmail();
            String code = s.substring(1, s.length());
            transmissionData.setBuyerId(code.trim());
        } else if (doc.getcEmail().contains("@"))
            transmissionData.setBuyerPecMail(doc.getcEmail().trim());

        // The send number, not the document number, becomes the transmission progressive. toFile
        // reads it back from here for the file name.
        transmissionData.setInvoiceNumber(Integer.toString(sendNumber));

        InvoiceHeader invoiceHeader = new InvoiceHeader();
        invoiceHeader.setTransmissionData(transmissionData);

        Vendor vendor = new Vendor();
        // Vendor data comes entirely from settings. It uses the prefix-free VAT part, the '#'-free
        // fiscal number and the fixed country "IT".
        PersonalData personalData = new PersonalData();
        VATID vatid = new VATID();
        vatid.setVatNumber(vatNumberPartNumber);
        vatid.setCountryISO(vatNumberISOCountry.toUpperCase());
        personalData.setVatid(vatid);
        personalData.setFiscalNumber(bnSeller.toUpperCase());
        personalData.setFiscalRegime("RF01");
        PersonalName personalName = new PersonalName();
        personalName.setDenomination(SysTools.getSetting("bliv_comp_name"));
        personalData.setName(personalName);
        vendor.setPersonalData(personalData);
        HeadOffice headOffice = new HeadOffice();
        // Address and city are upper-cased and trimmed. The zip is only trimmed.
        headOffice.setAddress(SysTools.getSetting("bliv_comp_add").toUpperCase().trim());
        headOffice.setComune(SysTools.getSetting("bliv_comp_city").toUpperCase().trim());
        headOffice.setZip(SysTools.getSetting("bliv_comp_zip").trim());
        headOffice.setCountry(vatNumberISOCountry.toUpperCase());
        vendor.setHeadOffice(headOffice);
        Contact vContact = new Contact();
        vContact.setPhone(SysTools.getSetting("bliv_comp_tel").trim());
        vContact.setEmail(SysTools.getSetting("bliv_comp_mail").trim());
        vendor.setContact(vContact);
        invoiceHeader.setVendor(vendor);

        String cVatNumber = "";
        String cVatNumberPartNumber = "";
        String cVatNumberISOCountry = "";

        // Customer VAT text shorter than 5 characters is treated as absent, and the business
        // number with the document country is used instead.
        cVatNumber = doc.getcVat().trim();
        if (cVatNumber.length() < 5) {
            cVatNumberPartNumber = doc.getcBnumber().toUpperCase();
            cVatNumberISOCountry = doc.getcCountryISO();
        } else {
            char ch = cVatNumber.charAt(0);
            // With a letter first, the first two characters are taken as the country prefix.
            // "DE123456789" gives number "123456789" and country "DE". Greece is always written as
            // "EL". For country "ZAF" with VAT text starting "ZAF", three characters are dropped
            // and "ZA" is used. For example, "ZAF4001234567" gives "4001234567".
            if (Character.isAlphabetic(ch)) {
                cVatNumberPartNumber = cVatNumber.substring(2, cVatNumber.length()).trim();
                if (doc.getcCountryISO().equalsIgnoreCase("GR"))
                    cVatNumberISOCountry = "EL";
                else if (doc.getcCountryISO().equalsIgnoreCase("ZAF")) {
                    if (cVatNumber.startsWith("ZAF")) {
                        cVatNumberISOCountry = "ZA";
                        cVatNumberPartNumber = cVatNumber.substring(3, cVatNumber.length()).trim();
                    } else {
                        cVatNumberISOCountry = cVatNumber.substring(0, 2).toUpperCase();
                    }
                } else
                    cVatNumberISOCountry = cVatNumber.substring(0, 2).toUpperCase();
            } else {
                // A VAT number starting with a digit is kept whole. The country comes from the
                // document, with GR mapped to "EL" and ZAF mapped to "ZA".
                cVatNumberPartNumber = cVatNumber;
                if (doc.getcCountryISO().equalsIgnoreCase("GR"))
                    cVatNumberISOCountry = "EL";
                else if (doc.getcCountryISO().equalsIgnoreCase("ZAF")) {
                    cVatNumberISOCountry = "ZA";
                } else
                    cVatNumberISOCountry = doc.getcCountryISO();

            }
            // An Italian customer whose VAT number equals the seller's fiscal number gets an
            // information dialog. The method then returns null before any file is written or the
            // sequence is touched.
            if (transmissionID.getVatNumber() != null && transmissionID.getVatNumber().equalsIgnoreCase(cVatNumberPartNumber)
                    && "IT".equalsIgnoreCase(cVatNumberISOCountry)) {

                SysTools.showInfo("Same Vat Number Error", SysTools.getLang("same_vat_number_error"));
                return null;
            }
        }

        Customer customer = new Customer();
        PersonalData custPersonalData = new PersonalData();
        VATID custVatid = new VATID();
        custVatid.setVatNumber(cVatNumberPartNumber);
        custVatid.setCountryISO(cVatNumberISOCountry.toUpperCase());

        if (doc.getcCountryISO().equalsIgnoreCase("IT")) {
            // An Italian customer's fiscal number is the upper-cased business number, or the VAT
            // part when the business number is blank.
            custPersonalData.setFiscalNumber((doc.getcBnumber().trim().length() == 0) ? cVatNumberPartNumber : doc.getcBnumber().toUpperCase());
        } else {
            // Outside Italy, EU members keep their VAT part. Non-EU customers get "ESTERO" unless
            // the transport setting is true, in which case they keep their VAT part.
            if (SysTools.getEuropeMembersISO().containsKey(doc.getcCountryISO())) {
                custVatid.setVatNumber(cVatNumberPartNumber);
            } else {
                if (Boolean.parseBoolean(SysTools.getSetting("evin_generate_xml_with_transport"))) {
                    custVatid.setVatNumber(cVatNumberPartNumber);
                } else {
                    custVatid.setVatNumber("ESTERO");
                }
            }
        }
        custPersonalData.setVatid(custVatid);
        PersonalName custPersonalName = new PersonalName();
        // The invoice title wins over the name when it is not blank. Chinese characters are then
        // stripped from whichever one was chosen.
        if (doc.getcInvoiceTitle().trim().length() == 0) {
            custPersonalName.setDenomination(doc.getcName());
        } else {
            custPersonalName.setDenomination(doc.getcInvoiceTitle());
        }
        custPersonalName.setDenomination(StringTools.removeChinese(custPersonalName.getDenomination()));
        custPersonalData.setName(custPersonalName);
        customer.setPersonalData(custPersonalData);
        HeadOffice custHeadOffice = new HeadOffice();
        custHeadOffice.setAddress(doc.getcAddress().toUpperCase());

        //移除汉字
        custHeadOffice.setComune(StringTools.removeChinese(doc.getcCity().toUpperCase()));

        // Only Italian customers send their real zip. Every other country gets "00000".
        if (doc.getcCountryISO().equalsIgnoreCase("IT"))
            custHeadOffice.setZip(doc.getcZip());
        else
            custHeadOffice.setZip("00000");
        custHeadOffice.setCountry(doc.getcCountryISO().toUpperCase());
        customer.setHeadOffice(custHeadOffice);
        invoiceHeader.setCustomer(customer);

        invoice.setInvoiceHeader(invoiceHeader);
        InvoiceBody invoiceBody = new InvoiceBody();
        GeneralData generalData = new GeneralData();
        GeneralDocumentData generalDocumentData = new GeneralDocumentData();
        // Document types 1, 2 and 3 are mapped. Any other value leaves the type element unset.
        switch (doc.getDocumentType()) {
            case 1:
                generalDocumentData.setDocumentType("TD01");
                break;
            case 2:
                generalDocumentData.setDocumentType("TD04");
                break;
            case 3:
                generalDocumentData.setDocumentType("TD05");
                break;
        }
        generalDocumentData.setDocumentUniqueId(Integer.toString(doc.getDocumentNumber()));
        Date creationDate = new Date(doc.getDocumentDate().getTime());
        // A local formatter, separate from the shared static one, used for the document date here
        // and for the payment deadline.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        generalDocumentData.setDate(dateFormat.format(creationDate));
        generalDocumentData.setCurrency("EUR");
        // String.format follows the default locale and may produce a comma decimal separator.
        // replaceAll forces a point, so 12.5 formatted as "12,50" becomes "12.50". The same
        // pattern is used for every amount below.
        generalDocumentData.setAmount(String.format("%.2f", doc.getTotal()).replaceAll(",", "."));

        // The virtual stamp block is added only when the document has art15 amounts and carries
        // the stamp flag. Its amount is the fixed text "2.00".
        if (doc.getTotalArt15Amount() > 0 && doc.isHaveVirtualTimbre()) {
            VirtualTimbreData virtualTimbreData = new VirtualTimbreData();
            virtualTimbreData.setVirtualTimbre("SI");
            virtualTimbreData.setTimbreAmount("2.00");
            generalDocumentData.setVirtualTimbreData(virtualTimbreData);
        }
        generalData.setGeneralDocumentData(generalDocumentData);
        // Transport data is included only when the transport setting is true. In that case check
        // has already required a complete delivery address. The weight total is divided by 1000
        // before storing.
        if (Boolean.parseBoolean(SysTools.getSetting("evin_generate_xml_with_transport", "false"))) {
            TransportData transportData = new TransportData();
            transportData.setWeight(doc.getWeightTotal() / 1000);
            transportData.setParcelCount(Integer.toString(doc.getParcelCount()));
            Address dAddress = new Address();
            dAddress.setAddress(doc.getDeliveryAddress().getAddress());
            // Only an Italian delivery address keeps its zip. Any other country gets "00000", the
            // same rule as the customer head office.
            if (doc.getDeliveryAddress().getCountryIso().equalsIgnoreCase("IT")) {
                log.error("Delivery country iso code:"+doc.getDeliveryAddress().getCountryIso());
                dAddress.setZip(doc.getDeliveryAddress().getZip());}
            else
                dAddress.setZip("00000");
            dAddress.setCity(doc.getDeliveryAddress().getCity());
            dAddress.setCountry(doc.getDeliveryAddress().getCountryIso().toUpperCase(Locale.ROOT));
            transportData.setReturnAddress(dAddress);
            generalData.setTransportData(transportData);
        }
        // The related-document text holds one entry, or several separated by '#'. Each entry is
        // parsed by RelatedDocument.parseFromTxt. An entry dated after this document aborts
        // generation.
        String rTxt = doc.getRelatedDocumentTxt();
        if (!rTxt.isEmpty()) {
            ArrayList<RelatedInvoice> relatedInvoices = new ArrayList<>();
            ArrayList<RelatedDDT> relatedDDTs = new ArrayList<>();
            if (rTxt.contains("#")) {
                // split drops trailing empty pieces but keeps a leading one. Text starting with
                // '#' therefore passes an empty entry to parseFromTxt.
                String relatedDocs[] = rTxt.split("#");
                for (int i = 0; i < relatedDocs.length; i++) {
                    RelatedDocument relatedDoc = RelatedDocument.parseFromTxt(relatedDocs[i]);
                    if (relatedDoc.getDate().getTime() > doc.getDocumentDate().getTime()) {
                        throw new Exception(SysTools.getLang("einv_err_related_doc_date_conflit"));
                    }
                    // INVOICE entries become related invoices. Every other type becomes a related
                    // DDT.
                    if (relatedDoc.getType() == RelatedDocument.INVOICE) {
                        RelatedInvoice rInvoice = new RelatedInvoice();
                        rInvoice.setData(relatedDoc.getDateString());
                        rInvoice.setIdDocument(relatedDoc.getDocumentNumber());
                        relatedInvoices.add(rInvoice);
                    } else {
                        RelatedDDT rDDT = new RelatedDDT();
                        rDDT.setDateDDT(relatedDoc.getDateString());
                        rDDT.setNumeroDDT(relatedDoc.getDocumentNumber());
                        relatedDDTs.add(rDDT);
                    }
                }
            } else {
                RelatedDocument relatedDoc = RelatedDocument.parseFromTxt(rTxt);
                if (relatedDoc.getDate().getTime() > doc.getDocumentDate().getTime()) {
                    throw new Exception(SysTools.getLang("einv_err_related_doc_date_conflit"));
                }
                if (relatedDoc.getType() == RelatedDocument.INVOICE) {
                    RelatedInvoice rInvoice = new RelatedInvoice();
                    rInvoice.setData(relatedDoc.getDateString());
                    rInvoice.setIdDocument(relatedDoc.getDocumentNumber());
                    relatedInvoices.add(rInvoice);
                } else {
                    RelatedDDT rDDT = new RelatedDDT();
                    rDDT.setDateDDT(relatedDoc.getDateString());
                    rDDT.setNumeroDDT(relatedDoc.getDocumentNumber());
                    relatedDDTs.add(rDDT);
                }
            }
            // Each list is attached only when it has at least one entry, so an empty group
            // produces no XML element.
            if (relatedDDTs.size() > 0) {
                generalData.setRelatedDDTs(relatedDDTs);
            }
            if (relatedInvoices.size() > 0) {
                generalData.setRelatedInvoices(relatedInvoices);
            }
        }

        invoiceBody.setGeneralData(generalData);

        LineDetailAutreReference autreReference = null;

        // The reference is built only for documents tagged "#x" whose customer is Italian. It is
        // later attached only to lines whose nature is N3.5.
        if (doc.hasTag("#x") && doc.getcCountryISO().equalsIgnoreCase("IT")) {
            autreReference = new LineDetailAutreReference();
            autreReference.setType("INTENTO");
            // The reference is "protocollo-progressivo". check has already enforced that
            // progressivo is 6 characters long, and that protocollo is 17 characters long when the
            // regime is 4.
            autreReference.setReference(doc.getTag("protocollo") + "-" + doc.getTag("progressivo"));
            Date esenzDate = null;
            try {
                // Converts the dd/MM/yyyy tag to yyyy-MM-dd. If parsing fails, the raw tag text is
                // written instead. check already rejects an unparseable date for "#x" documents.
                esenzDate = ddMMyyyy_DateFormat.parse(doc.getTag("esenzdata"));
                autreReference.setDate(yyyyMMdd_DateFormat.format(esenzDate));
            } catch (ParseException e) {
                log.error(e);
                autreReference.setDate(doc.getTag("esenzdata"));
            }
        }
        ArrayList<LineDetail> items = new ArrayList<>();
        ArrayList<DocumentItem> docItems = doc.getDocumentItems();
        // A single counter numbers the item lines, then the shipping line, then the discount line,
        // so line numbers run on without gaps.
        int index = 0;
        // lineDiscountAmount adds up, across all items, the discount taken out of each line. It
        // later joins the document discount on a single discount line.
        double lineDiscountAmount = 0, sTotalWithDiscount = 0;
        for (DocumentItem documentItem : docItems) {
            LineDetail line1 = new LineDetail();
            ItemCode itemCode = new ItemCode();
            // A real item code is written only when the default_invoice_item_code setting is
            // blank. Its default "1000" is not blank, so by default no code element is written for
            // such items.
            if (!documentItem.getItemCode().equalsIgnoreCase("-")) {

                if (SysTools.getSetting("default_invoice_item_code", "1000").trim().isEmpty()) {
                    itemCode.setItemCode("Articolo");
                    itemCode.setItemNumber(documentItem.getItemCode());
                    line1.setItemCode(itemCode);
                }

            } else {
                // Items coded "-" without a barcode get "-" plus the counter before its increment,
                // so the first line's number is "0". With a barcode, a code is written only when
                // description_with_bc is "true".
                if (documentItem.getBarcode() == null || documentItem.getBarcode().trim().length() == 0) {
                    itemCode.setItemCode(documentItem.getItemCode());
                    itemCode.setItemNumber(Integer.toString(index));
                    line1.setItemCode(itemCode);
                } else {
                    String with_barcode_setting = SysTools.getSetting("description_with_bc", "false");
                    if (with_barcode_setting.equalsIgnoreCase("true")) {
                        itemCode.setItemCode(documentItem.getItemCode());
                        itemCode.setItemNumber(documentItem.getBarcode());
                        line1.setItemCode(itemCode);
                    }
                }
            }

            // A negative quantity total makes quantity and price swap signs, so quantity 2 at
            // price 5 becomes 2 at -5. This changes the Document's own items, not a copy.
            if (documentItem.getQuantityTotal() < 0) {
                documentItem.setQuantity(documentItem.getQuantity() * -1);
                documentItem.setPrice(documentItem.getPrice() * -1);
                documentItem.reComputeItem();
            }

            line1.setDescription(StringTools.removeChinese(documentItem.getDescription().trim()));
            // The counter is incremented before use, so line numbers start at 1.
            index = index + 1;
            line1.setLineNumber(index);
            // The price is formatted before any discount handling. A discounted line therefore
            // shows its original price, not the rounded one computed below.
            line1.setPrice(String.format("%.2f", documentItem.getPrice()).replaceAll(",", "."));
            line1.setQuantity(String.format("%.2f", documentItem.getQuantityTotal()).replaceAll(",", "."));

            // A line discount is moved out of the line. The discounted total is kept, the discount
            // is set to zero, the price is rounded to the company's unit-price precision, and the
            // item is recomputed. The difference is added to lineDiscountAmount. For example, a 90
            // total that becomes 100 adds 10.
            if (documentItem.getDiscount() > 0) {
                sTotalWithDiscount = documentItem.getTotal();
                documentItem.setDiscount(0);
                documentItem.setPrice(Double.parseDouble(SysTools.format(documentItem.getPrice(), SysTools.getRemoteApi().getCompanyInformation().getUnitPricePrecision())));
                documentItem.reComputeItem();
                lineDiscountAmount += (documentItem.getTotal() - sTotalWithDiscount);
                sTotalWithDiscount = 0;
            }
            // Written after the discount is removed, so the line total is the undiscounted amount.
            line1.setTotal(String.format("%.2f", documentItem.getTotal()).replaceAll(",", "."));
            line1.setUnit(SysTools.getSetting("txt_unit", "PZ"));
            // Documents without VAT get rate 0.00 and the regime's nature code. Documents with VAT
            // get the document rate on every line.
            line1.setVatRate(((doc.isWithVat()) ? String.format("%.2f", doc.getVatRate()) : "0.00").replaceAll(",", "."));

            if (!doc.isWithVat()) {
                line1.setNature(nature.getNature());
            }

            // art15 items always get rate 0.00 and nature N1, whatever the document's VAT setting.
            if (documentItem.getItemCode().equalsIgnoreCase("art15")) {
                line1.setVatRate("0.00");
                line1.setNature("N1");
            }

            if (doc.hasTag("#x")) {
                if (line1.getNature().equalsIgnoreCase("N3.5"))
                    line1.setLineDetailAutreReference(autreReference);
            }

            items.add(line1);
        }
        // The shipping cost becomes its own line: fixed code, quantity 1, price and total both
        // equal to the cost, and the same VAT rules as the item lines.
        if (doc.getShippingCost() > 0) {
            LineDetail line1 = new LineDetail();
            ItemCode itemCode = new ItemCode();
            itemCode.setItemCode("SP9999-99");
            itemCode.setItemNumber("SP9999-99");
            line1.setItemCode(itemCode);
            line1.setDescription("Spedizione");
            index = index + 1;
            line1.setLineNumber(index);
            line1.setPrice(String.format("%.2f", doc.getShippingCost()).replaceAll(",", "."));
            line1.setQuantity(String.format("%.2f", 1.0).replaceAll(",", "."));
            line1.setTotal(String.format("%.2f", doc.getShippingCost()).replaceAll(",", "."));
            line1.setUnit(SysTools.getSetting("txt_unit", "PZ"));
            line1.setVatRate(((doc.isWithVat()) ? String.format("%.2f", doc.getVatRate()) : "0.00").replaceAll(",", "."));

            if (!doc.isWithVat()) {
                line1.setNature(nature.getNature());
            }

            items.add(line1);
        }
        // The discount line is needed when the document has discount text or the item loop moved
        // line discounts out.
        if (!doc.getDiscount().isEmpty() || lineDiscountAmount > 0) {
            String dString = doc.getDiscount();
            double discountAmount = 0.0;
            // Percent text must end with '%', which is cut off. Non-numeric text before it throws
            // NumberFormatException.
            if (dString.contains("%")) {
                dString = dString.substring(0, dString.length() - 1);
                if (dString.trim().length() == 0) dString = "0";
                double disc = Double.parseDouble(dString);
                double totalForDiscount = 0;
                ArrayList<DocumentItem> documentItems = doc.getDocumentItems();
                for (DocumentItem item : documentItems) {
                    if (!item.getItemCode().equalsIgnoreCase("art15")) {
                        if (!item.getPromotionPrice()) {
                            totalForDiscount += item.getTotal();
                        } else if (doc.isSaleItemCanHaveDiscount()) {
                            totalForDiscount += item.getTotal();
                        }
                    }
                }
                // The amount is derived from the saved totals, not from the percentage. For
                // example, 100 before discount, 0 art15, total 108 and VAT 18 give 100 + 0 - (108
                // - 18) = 10.
                discountAmount = savedTotalBeforeDiscount + savedART15Amount - (savedTotal - savedTotalVat);
            } else {
                if (dString.trim().length() == 0) dString = "0";
                // Without '%', the text is read as an absolute amount, with blank meaning 0.
                discountAmount = Double.parseDouble(dString);
            }
            discountAmount = discountAmount + lineDiscountAmount;  // add other line discount
            // The document discount is overwritten with the absolute amount, line discounts
            // included, and totals are recomputed. The summary below uses those recomputed totals,
            // and a percent discount no longer appears as a percent on the document.
            doc.setDiscount(Double.toString(discountAmount));
            doc.reComputeDocument();
            //By default, items represent documents and services that increase tax liability, with positive prices.
            // when there is a discount for example, PrezzoUnitario must be set with a minus (-) sign
            discountAmount *= -1;
            // A zero combined discount adds no line. Otherwise the negated amount becomes both the
            // price and the total of a quantity-1 line.
            if (discountAmount != 0) {
                LineDetail line1 = new LineDetail();
                ItemCode itemCode = new ItemCode();
                itemCode.setItemCode("SC9999-99");
                itemCode.setItemNumber("SC9999-99");
                line1.setItemCode(itemCode);
                line1.setDescription("Sconto cassa");
                index = index + 1;
                line1.setLineNumber(index);
                line1.setPrice(String.format("%.2f", discountAmount).replaceAll(",", "."));
                line1.setQuantity(String.format("%.2f", 1.0).replaceAll(",", "."));
                line1.setTotal(String.format("%.2f", discountAmount).replaceAll(",", "."));
                line1.setUnit(SysTools.getSetting("txt_unit", "PZ"));
                line1.setVatRate(((doc.isWithVat()) ? String.format("%.2f", doc.getVatRate()) : "0.00").replaceAll(",", "."));

                if (!doc.isWithVat()) {
                    line1.setNature(nature.getNature());
                }

                items.add(line1);
            }
        }
        ItemsData itemsData = new ItemsData();
        itemsData.setItems(items);
        ArrayList<ResumeData> resumeDatas = new ArrayList<ResumeData>();
        ResumeData resumeData = new ResumeData();
        // The main summary row carries the total VAT. Its taxable amount is total minus VAT minus
        // art15 amounts. For example, 122 - 20 - 2 = 100.
        resumeData.setAmountTax(String.format("%.2f", doc.getTotalVat()).replaceAll(",", "."));
        resumeData.setAmountWithoutTax(String.format("%.2f", doc.getTotal() - doc.getTotalVat() - doc.getTotalArt15Amount()).replaceAll(",", "."));
        resumeData.setVatRate(((doc.isWithVat()) ? String.format("%.2f", doc.getVatRate()) : "0.00").replaceAll(",", "."));

        // The nature code and description appear only when the document is without VAT, as on the
        // lines.
        if (!doc.isWithVat()) {
            resumeData.setNature(nature.getNature());
            resumeData.setDescriptionNature(nature.getDescription());
        }
        resumeDatas.add(resumeData);

        // art15 amounts get a separate summary row at 0.00 with nature N1, matching how the art15
        // lines were written.
        if (doc.getTotalArt15Amount() > 0) {
            resumeData = new ResumeData();
            resumeData.setAmountTax("0.00");
            resumeData.setAmountWithoutTax(String.format("%.2f", doc.getTotalArt15Amount()).replaceAll(",", "."));
            resumeData.setVatRate("0.00");
            resumeData.setNature("N1");
            resumeData.setDescriptionNature("escluse ex art. 15");
            resumeDatas.add(resumeData);
        }
        System.out.println("SET RESUME DATA**********************");
        itemsData.setResumeDatas(resumeDatas);
        invoiceBody.setItemsData(itemsData);

        PaymentData paymentData = new PaymentData();
        PaymentDetail paymentDetail = new PaymentDetail();
        paymentData.setPaymentDetail(paymentDetail);

        // Both branches use the same condition and deadline. Only the paid amount differs: the
        // document total when paid, "0.00" otherwise.
        if (doc.isPaid()) {
            paymentData.setPaymentCondition("TP02");
            paymentDetail.setAmountPay(String.format("%.2f", doc.getTotal()).replaceAll(",", "."));
            // format receives the long from getTime. DateFormat.format accepts a Number as
            // milliseconds, so this is the document date.
            paymentDetail.setDeadLineDate(dateFormat.format(doc.getDocumentDate().getTime()));
            // The modality is "MP" plus the two characters after the first '#'. For example,
            // "Cash#01" gives "MP01". check has already rejected methods without two characters
            // after '#'.
            paymentDetail.setPaymentModality("MP" + doc.getPaymentMethod().substring(doc.getPaymentMethod().indexOf("#") + 1, doc.getPaymentMethod().indexOf("#") + 3));
        } else {
            paymentData.setPaymentCondition("TP02");
            paymentDetail.setAmountPay("0.00");
            paymentDetail.setDeadLineDate(dateFormat.format(doc.getDocumentDate().getTime()));
            paymentDetail.setPaymentModality("MP" + doc.getPaymentMethod().substring(doc.getPaymentMethod().indexOf("#") + 1, doc.getPaymentMethod().indexOf("#") + 3));
        }
        // A BIC setting of "*" suppresses both the BIC and the IBAN. Each one is otherwise written
        // only when its own setting is not blank.
        if (!SysTools.getSetting("bic").equalsIgnoreCase("*") && SysTools.getSetting("bic").trim().length() > 0)
            paymentDetail.setBic(SysTools.getSetting("bic").toUpperCase());
        if (!SysTools.getSetting("bic").equalsIgnoreCase("*") && SysTools.getSetting("iban").trim().length() > 0)
            paymentDetail.setIban(SysTools.getSetting("iban").toUpperCase());
        invoiceBody.setPaymentData(paymentData);

        invoice.setInvoiceBody(invoiceBody);
        // Printed first, then written to both folders. toFile is also where a new send number is
        // recorded and the sequence setting is advanced.
        toConsole(invoice);
        toFile(invoice, doc.getDocumentId());
        return invoice;
    }

    /**
     * Runs every conformity rule in sequence and throws on the first failure, so the user sees one
     * message at a time. Rules cover the "#x" exemption tags, transport data, customer country,
     * VAT and business-number formats, seller settings, customer address, payment method and item
     * fields. Its only change to the document is filling in the country ISO.
     */
    private static void check(Document document) throws NotConformException, NotItalianCustomerException {
        if (document.hasTag("#x")) {
            // For "#x" documents the exemption date must parse as dd/MM/yyyy. progressivo must
            // always be 6 characters. protocollo must be 17 characters only when the regime is 4.
            String date = document.getTag("esenzdata");
            try {
                ddMMyyyy_DateFormat.parse(date);
            } catch (ParseException e) {
                throw new NotConformException(SysTools.getLang("err_sdi_date_format"));
            }
            if ((document.getTag("protocollo").length() != 17) && (document.getRegime() == 4))
                throw new NotConformException(SysTools.getLang("err_sdi_x_protocol_len"));
            if (document.getTag("progressivo").length() != 6)
                throw new NotConformException(SysTools.getLang("err_sdi_x_progressivo_len"));
        }
        if (Boolean.parseBoolean(SysTools.getSetting("evin_generate_xml_with_transport", "false"))) {
            // With transport enabled, the delivery address needs at least 2 non-blank characters
            // plus a zip, city and country. An Italian delivery zip must be at most 5 characters
            // with no whitespace. The customer VAT is required, and the delivery address may hold
            // at most 60 characters.
            if ((document.getDeliveryAddress().getAddress().trim().length() < 2) || document.getDeliveryAddress().getZip().trim().length() == 0
                    || document.getDeliveryAddress().getCity().trim().length() == 0 || document.getDeliveryAddress().getCountry().trim().length() == 0)
                throw new NotConformException(SysTools.getLang("err_transport_infortion_not_set"));
            if (document.getDeliveryAddress().getCountryIso().equalsIgnoreCase("IT")) {
                if (document.getDeliveryAddress().getZip().length() > 5 || (!noSpace(document.getDeliveryAddress().getZip()))) {
                    log.error("delivery country iso::::::"+document.getDeliveryAddress().getCountryIso());
                    throw new NotConformException(SysTools.getLang("err_transport_zip_not_conform"));
                }
            }
            if (document.getcVat().trim().length() == 0)
                throw new NotConformException(SysTools.getLang("err_cust_vat_bnum_not_set"));
            if (document.getDeliveryAddress().getAddress().length() > 60)

                {
                throw new NotConformException(SysTools.getLang("err_address_lenmax"));
            }
        }
        // The country ISO is resolved only when it is missing. English names are tried first, then
        // local names. If neither matches, generation stops.
        if (document.getcCountryISO() == null && document.getcCountry() != null) {
            String countryISO = CountryISO.getInstance().getISOFromEnglishCountries(document.getcCountry());
            if (countryISO != null) {
                document.setcCountryISO(countryISO);
            } else {
                countryISO = CountryISO.getInstance().getISOFromLocalCountries(document.getcCountry());
                if (countryISO == null)
                    throw new NotConformException(SysTools.getLang("err_customer_country_not_set"));
                else
                    document.setcCountryISO(countryISO);
            }
        }
        // The customer VAT may be empty, since noSpace accepts "", but it may not contain
        // whitespace.
        if (!noSpace(document.getcVat())) {
            throw new NotConformException(SysTools.getLang("err_cust_vat_bnum_not_set"));
        }
        // With the only-Italy setting on, any non-Italian customer is refused with a separate
        // exception type.
        boolean generateOnlyItalianInvoice = Boolean.parseBoolean(SysTools.getSetting("evin_generate_xml_only_italy"));
        if (generateOnlyItalianInvoice) {
            if (!document.getcCountryISO().equalsIgnoreCase("IT")) {
                throw new NotItalianCustomerException(SysTools.getLang("err_no_italian_customer"));
            }
        }
        if (!document.getcCountryISO().equalsIgnoreCase("IT")) {
            if (SysTools.getEuropeMembersISO().containsKey(document.getcCountryISO())) {
                if (document.getcVat().trim().length() == 0) {

                }
            }
        } else {
            // For Italian customers, a '#' code must be exactly 7 characters after the first
            // character and must not be "XXXXXXX". A plain "XXXXXXX" in the email field is also
            // refused.
            if (document.getcEmail().contains("#")) {
                String s = document.getcEmail();
                String code = s.substring(1, s.length());
                if (code.length() != 7) {
                    throw new NotConformException(SysTools.getLang("err_buyer_code_not_conform"));
                } else {
                    if (code.equalsIgnoreCase("XXXXXXX")) {
                        throw new NotConformException(SysTools.getLang("err_buyer_code_not_conform"));
                    }
                }
            } else if (document.getcEmail().equalsIgnoreCase("XXXXXXX"))
                throw new NotConformException(SysTools.getLang("err_buyer_code_not_conform"));
            // The Italian business number must be non-blank, contain no whitespace, and be at most
            // 16 characters. Only lengths 16 and 11 are accepted.
            if (document.getcBnumber().trim().length() == 0) {
                throw new NotConformException(SysTools.getLang("err_nif_not_conform"));
            }
            if (!noSpace(document.getcBnumber())) {
                throw new NotConformException(SysTools.getLang("err_nif_not_conform"));
            }
            String bn = document.getcBnumber();
            if (bn.length() > 16) {
                throw new NotConformException(SysTools.getLang("err_nif_not_conform"));
            }
            // All 16-character forms share the start: six letters, two digits, letter, two digits,
            // letter. The tail is chosen by which final positions are letters. For example,
            // "ABCDEF12G34H567I" reaches the last branch: positions 12 to 14 are "567" and
            // position 15 is "I", so it passes.
            if (bn.length() == 16) {
                if (isLetter(bn.substring(13, 16))) {
                    if (!isLetter(bn.substring(0, 6)) || !isOnlyNumeric(bn.substring(6, 8)) ||
                            !isLetter(bn.substring(8, 9)) || !isOnlyNumeric(bn.substring(9, 11)) ||
                            !isLetter(bn.substring(11, 12)) || !isOnlyNumeric(bn.substring(12, 13))
                    ) {
                        throw new NotConformException(SysTools.getLang("err_nif_not_conform"));
                    }
                } else {
                    if (isLetter(bn.substring(14, 16))) {
                        if (!isLetter(bn.substring(0, 6)) || !isOnlyNumeric(bn.substring(6, 8)) ||
                                !isLetter(bn.substring(8, 9)) || !isOnlyNumeric(bn.substring(9, 11)) ||
                                !isLetter(bn.substring(11, 12)) || !isOnlyNumeric(bn.substring(12, 14))
                        ) {
                            throw new NotConformException(SysTools.getLang("err_nif_not_conform"));
                        }
                    } else if (isLetter(bn.substring(13, 14)) && isNumeric(bn.substring(14, 15))) {
                        if (!isLetter(bn.substring(0, 6)) || !isOnlyNumeric(bn.substring(6, 8)) ||
                                !isLetter(bn.substring(8, 9)) || !isOnlyNumeric(bn.substring(9, 11)) ||
                                !isLetter(bn.substring(11, 12)) || !isOnlyNumeric(bn.substring(12, 13)) ||
                                !isLetter(bn.substring(13, 14)) || !isOnlyNumeric(bn.substring(14, 15)) ||
                                !isLetter(bn.substring(15, 16))) {
                            throw new NotConformException(SysTools.getLang("err_nif_not_conform"));
                        }
                    } else {
                        if (!isLetter(bn.substring(0, 6)) || !isOnlyNumeric(bn.substring(6, 8)) ||
                                !isLetter(bn.substring(8, 9)) || !isOnlyNumeric(bn.substring(9, 11)) ||
                                !isLetter(bn.substring(11, 12)) || !isOnlyNumeric(bn.substring(12, 15)) ||
                                !isLetter(bn.substring(15, 16))) {
                            throw new NotConformException(SysTools.getLang("err_nif_not_conform"));
                        }
                    }
                }
            } else if (bn.length() == 11) {
                if (!isOnlyNumeric(bn)) {
                    throw new NotConformException(SysTools.getLang("err_nif_not_conform"));
                }
            } else {
                throw new NotConformException(SysTools.getLang("err_nif_not_conform"));
            }
            // The Italian customer zip may be at most 5 characters with no whitespace.
            if ( (document.getcZip().length() > 5 )|| (!noSpace(document.getcZip()))) {
                throw new NotConformException(SysTools.getLang("err_customer_zip_not_conform"));
            }
        }

        String bnSeller = SysTools.getSetting("bliv_comp_num_fiscal");
        boolean noCheckConformity = false;
        // A leading '#' on the seller fiscal number skips the format test below. The 16-character
        // limit still applies.
        if (bnSeller.startsWith("#")) {
            noCheckConformity = true;
            bnSeller = bnSeller.substring(1, bnSeller.length());
        }
        if (bnSeller == null) {
            throw new NotConformException(SysTools.getLang("err_nif_seller_not_conform"));
        }

        if (bnSeller.length() > 16) {
            throw new NotConformException(SysTools.getLang("err_nif_seller_not_conform"));
        }
        if (!noCheckConformity) {
            // The seller's 16-character form uses the same start as the customer's. Position 12
            // must be a digit, position 14 a digit or letter, position 15 a letter, and position
            // 13 is not tested.
            if (bnSeller.length() == 16) {
                if (!isLetter(bnSeller.substring(0, 6)) || !isOnlyNumeric(bnSeller.substring(6, 8)) ||
                        !isLetter(bnSeller.substring(8, 9)) || !isOnlyNumeric(bnSeller.substring(9, 11)) ||
                        !isLetter(bnSeller.substring(11, 12)) || !isOnlyNumeric(bnSeller.substring(12, 13)) ||
                        !(isOnlyNumeric(bnSeller.substring(14, 15)) || isLetter(bnSeller.substring(14, 15))) ||
                        !isLetter(bnSeller.substring(15, 16))) {
                    throw new NotConformException(SysTools.getLang("err_nif_seller_not_conform"));
                }
            } else if (bnSeller.length() == 11) {
                if (!isOnlyNumeric(bnSeller)) {
                    throw new NotConformException(SysTools.getLang("err_nif_seller_not_conform"));
                }
            } else {
                throw new NotConformException(SysTools.getLang("err_nif_seller_not_conform"));
            }
        }
        // The customer needs an invoice title or a name, and a non-blank city, address and zip.
        // Later rules run only when these pass.
        if (document.getcInvoiceTitle().trim().length() == 0 && document.getcName().trim().length() == 0) {
            throw new NotConformException(SysTools.getLang("err_no_customer_compagny"));
        } else if (document.getcCity().trim().length() == 0 || document.getcAddress().trim().length() == 0 || document.getcZip().trim().length() == 0) {
            throw new NotConformException(SysTools.getLang("err_customer_info_not_conform"));
        } else {
            // Same 60-character limit as the delivery address. An address containing Chinese text
            // is refused with the customer-info message.
            if (document.getcAddress().length() > 60) {
                throw new NotConformException(SysTools.getLang("err_address_lenmax"));
            }
            if (StringTools.isChinese(document.getcAddress())) {
                throw new NotConformException(SysTools.getLang("err_customer_info_not_conform"));
            }
            if (SysTools.getSetting("bliv_comp_num_fiscal", "").trim().length() == 0) {
                throw new NotConformException(SysTools.getLang("err_fiscal_num_not_set"));
            }
            if (SysTools.getSetting("bliv_comp_num_vat", "").trim().length() == 0) {
                throw new NotConformException(SysTools.getLang("err_vat_num_not_set"));
            }
            if (document.getcCity().trim().length() == 0) {
                throw new NotConformException(SysTools.getLang("err_city_not_set"));
            }
            if (document.getPaymentMethod() == null || (!document.getPaymentMethod().contains("#"))) {
                throw new NotConformException(SysTools.getLang("err_payment_not_conform"));
            }
            // Runs the same substring that generateXML uses for the payment modality. For example,
            // "Cash#1" needs characters 5 to 7 of a 6-character string and throws, and that
            // becomes a payment error.
            try {
                String s = "MP" + document.getPaymentMethod().substring(document.getPaymentMethod().indexOf("#") + 1, document.getPaymentMethod().indexOf("#") + 3);
            } catch (StringIndexOutOfBoundsException e) {
                throw new NotConformException(SysTools.getLang("err_payment_not_conform"));
            }
            // The seller city may only hold Unicode letters, combining marks, whitespace, dashes,
            // dots and apostrophes. The seller zip must pass isNumeric and be at most 5
            // characters.
            if (!isLetterAndDash(SysTools.getSetting("bliv_comp_city"))) {
                throw new NotConformException(SysTools.getLang("err_seller_city_nam_not_conform"));
            }
            if (!isNumeric(SysTools.getSetting("bliv_comp_zip"))) {
                throw new NotConformException(SysTools.getLang("err_seller_zip_not_number"));
            }
            if (SysTools.getSetting("bliv_comp_zip").length() > 5) {
                throw new NotConformException(SysTools.getLang("err_seller_zip_out_5_cara"));
            }
            if (SysTools.getSetting("bliv_comp_zip").trim().length() == 0) {
                throw new NotConformException(SysTools.getLang("err_seller_zip_not_set"));
            }
            if (SysTools.getSetting("bliv_comp_city").trim().length() == 0) {
                throw new NotConformException(SysTools.getLang("err_seller_city_not_set"));
            }
            if (SysTools.getSetting("bliv_comp_add").trim().length() == 0) {
                throw new NotConformException(SysTools.getLang("err_seller_add_not_set"));
            }
            if (SysTools.getSetting("bliv_comp_name").trim().length() == 0) {
                throw new NotConformException(SysTools.getLang("err_seller_name_not_set"));
            }
            // Every item needs a non-blank description and a non-blank item code.
            ArrayList<DocumentItem> itemsArrayList = document.getDocumentItems();
            for (DocumentItem documentItem : itemsArrayList) {
                if (documentItem.getDescription().trim().isEmpty()) {
                    throw new NotConformException(SysTools.getLang("err_einv_item_desc_not_confirm"));
                }
                if (documentItem.getItemCode().trim().isEmpty())
                    throw new NotConformException(SysTools.getLang("err_item_code_missing"));
            }
        }
    }

    /**
     * (?U) makes \s and the classes Unicode-aware. At least one character is required, so an empty
     * city fails.
     */
    private static boolean isLetterAndDash(String str) {
        return str.matches("((?U)[\\p{L}\\p{M}\\s\\-\\.'-]+)");
    }

    /**
     * Accepts an optional leading minus, digits, and an optional fraction. "12" and "-1.5" pass,
     * while "1." and "" fail.
     */
    public static boolean isNumeric(String str) {
        return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }

    /**
     * True for the empty string as well. It only rejects whitespace anywhere in the text.
     */
    public static boolean noSpace(String str) {
        return str.matches("^\\S*$");
    }

    /**
     * ASCII letters only, at least one. Accented letters fail.
     */
    public static boolean isLetter(String str) {
        return str.matches("^[a-zA-Z]+$");
    }

    /**
     * ASCII digits only, at least one. Signs and decimal points fail.
     */
    public static boolean isOnlyNumeric(String str) {
        return str.matches("^[0-9]+$");
    }

    /**
     * Letters, digits, the listed accented letters, space and the characters /,'.- are allowed. At
     * least one character is required.
     */
    public static boolean isAlphaNumeric(String str) {
        return str.matches("^[a-zA-Z0-9/, àâçéèêëîïôûùüÿ' .-]+$");
    }

    /**
     * Scales by 10^places, rounds with Math.round and scales back. For example, round(1.2345, 2)
     * gives 123.45, then 123, then 1.23. Negative places throw.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Regimes 0, 1, 4, 5, 6 and 7 map to a nature code and description. 0 and 5 share N3.2, and 1
     * and 7 share N3.1. Any other regime returns null.
     */
    public static Nature getNatura(Document document) {
        int regime;
        Nature nature = null;
        regime = document.getRegime();
        switch (regime) {
            case 0:
                nature = new Nature("N3.2", "Non Imponibili - cessioni intracomunitarie");
                break;
            case 1:
                nature = new Nature("N3.1", "Non Imponibili - esportazioni");
                break;
            case 4:
                nature = new Nature("N3.5", "Non Imponibili - a seguito di dichiarazioni d'intento");
                break;
            case 5:
                nature = new Nature("N3.2", "Non Imponibili - triangolazione europea");
                break;
            case 6:
                nature = new Nature("N3.3", "Non Imponibili - cessioni verso San Marino");
                break;
            case 7:
                nature = new Nature("N3.1", "Non Imponibili - esportazioni");
                break;
        }

        return nature;
    }

    /**
     * Only runs its checks when the settings country is IT. Otherwise it returns true without
     * asking.
     */
    private static boolean documentCheck(Document doc) {
        boolean bRet = true;
        if (SysTools.getCountryISOFromSettings().equalsIgnoreCase("IT")) {
            // The invoice title is used, or the name when the title is blank. Only letters, digits
            // and the characters " ‘.&/" pass without a prompt.
            String company = doc.getcInvoiceTitle();
            if (StringUtils.isBlank(company)) company = doc.getcName();
            if (!StrUtils.onlyNumbersAndLettersAndGivenCharacters(company, " ‘.&/")) {
                // Answering with the first dialog option continues generation at once, so the
                // address check below is skipped whenever the company name already prompted.
                if (JOptionPane.showConfirmDialog(null, SysTools.getLang("continue_generate_e_invoice")) == 0)
                    return true;
                else
                    return false;
            }
            String address = doc.getcAddress();
            // The address allows the same characters as the company name plus comma and dash. A
            // failure prompts with the same dialog.
            if (!StrUtils.onlyNumbersAndLettersAndGivenCharacters(address, " ‘.,&/-")) {
                if (JOptionPane.showConfirmDialog(null, SysTools.getLang("continue_generate_e_invoice")) == 0)
                    return true;
                else
                    return false;
            }
        }
        return bRet;
    }
}
