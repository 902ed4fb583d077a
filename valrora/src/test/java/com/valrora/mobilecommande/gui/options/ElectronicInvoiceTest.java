package com.valrora.mobilecommande.gui.options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dtflys.forest.http.ForestAddress;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.valrora.mobilecommande.RemoteApi;
import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.data.Payments;
import com.valrora.simpleinvoice.InvoiceBusInfo;
import com.valrora.simpleinvoice.InvoiceBusSource;
import com.valrora.simpleinvoice.InvoiceOperator;
import com.valrora.simpleinvoice.data.Document;
import com.valrora.simpleinvoice.data.DocumentItem;
import com.valrora.simpleinvoice.tools.CountryISO;
import com.valrora.simpleinvoice.tools.InvoiceItalianXMLOperator;
import com.valrora.simpleinvoice.tools.InvoiceMailSenderOperator;
import com.valrora.simpleinvoice.tools.NotConformException;
import com.valrora.stubs.BackOffice;
import com.valrora.stubs.InvoiceBus;
import com.valrora.tools.NumTools;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.List;
import java.util.function.IntPredicate;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Italy: the FatturaPA XML, the PEC mail and the e-invoice options pane; Turkey: the invoice bus.
 * The Italian controls sit behind the purchased data/xml.data option, which the test does not make:
 * it calls the classes those controls call.
 */
class ElectronicInvoiceTest {

	@TempDir
	static Path work;
	static BackOffice backOffice;
	static InvoiceBus bus;
	static GreenMail greenMail;

	@BeforeAll
	static void startWorkFolder() throws Exception {
		backOffice = new BackOffice(0, BackOffice.loadData());
		backOffice.start();
		bus = new InvoiceBus(0);
		bus.start();
		greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		greenMail.start();
		greenMail.setUser("shop@pec.rossi.example", "shop@pec.rossi.example", "pec-secret");
		// Starter makes data/xmlinvoices for an Italian company with the option
		Files.createDirectories(work.resolve("data/xmlinvoices"));
		Files.writeString(work.resolve("data/user_settings.properties"), String.join("\n",
				"api_url=http://127.0.0.1:" + backOffice.getPort() + "/index.php",
				"invoice_bus_address=http://127.0.0.1:" + bus.getPort(),
				"bliv_comp_country=IT", "bliv_comp_name=Bottega Rossi SRL", "bliv_comp_add=Via Roma 1",
				"bliv_comp_city=Milano", "bliv_comp_zip=20121", "bliv_comp_tel=0212345678", "bliv_comp_mail=info@rossi.example",
				"bliv_comp_num_vat=IT01234567890", "bliv_comp_num_fiscal=#01234567890", "bic=*", "iban=",
				"default_invoice_item_code=", "last_invoice_number=1", "last_credit_note_number=1", "xml_send_number_sequence=5"));
		SysTools.currentWorkingFolder = work.toString();
		SysTools.loadSettings();
		assertTrue(RemoteApi.getInstance().login("demo", "admin", "demo123"));
	}

	@AfterAll
	static void stop() {
		InvoiceOperator.getInstance().shutdown();
		greenMail.stop();
		bus.stop();
		backOffice.stop();
	}

	/** a customer's document of one line (2 x 50.00), with the Italian stamp or not, saved as the detail window saves it, read back from Derby */
	static Document saveDocument(int type, boolean stamp, String buyerCode) throws Exception {
		Document doc = new Document();
		doc.setDocumentType(type);
		doc.setC_id("0");
		doc.setcName("Mario Bianchi");
		doc.setcInvoiceTitle("Bianchi SNC");
		doc.setcAddress("Via Verdi 3");
		doc.setcCity("Torino");
		doc.setcZip("10121");
		doc.setcCountry("Italy");
		doc.setcCountryISO("IT");
		doc.setcVat("IT09876543210");
		doc.setcBnumber("09876543210");
		doc.setcPhone("0119876543");
		doc.setcEmail(buyerCode);
		doc.setPaymentMethod("Bonifico #05");
		doc.setVatRate(22.0);
		doc.getDeliveryAddress().setAddress("Via Po 8");
		doc.getDeliveryAddress().setCity("Torino");
		doc.addItem(item("A100", "Borsa pelle", 2, 50));
		if (stamp) {
			// export under a declaration of intent (regime 4), with the virtual stamp and its art15 line
			doc.setRegime(4);
			doc.setWithVat(false);
			doc.setHaveVirtualTimbre(true);
			doc.addItem(item("art15", "Bollo Virtuale", 1, 2));
		}
		doc.reComputeDocument();
		InvoiceOperator.getInstance().saveDocument(doc);
		List<Document> saved = InvoiceOperator.getInstance().getDocuments("", type, null, null);
		return InvoiceOperator.getInstance().getDocument(saved.get(saved.size() - 1).getDocumentId());
	}

	static DocumentItem item(String code, String description, int quantity, double price) {
		DocumentItem item = new DocumentItem();
		item.setItemCode(code);
		item.setDescription(description);
		item.setBarcode("800" + code);
		item.setQuantity(quantity);
		item.setPrice(price);
		item.setTotal(quantity * price);
		return item;
	}

	/** the values at the given paths of the XML file, space-separated */
	static String xml(File file, String... paths) throws Exception {
		org.w3c.dom.Document fattura = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		StringBuilder values = new StringBuilder();
		for (String path : paths) {
			values.append(values.length() > 0 ? " " : "").append(XPathFactory.newInstance().newXPath().evaluate(path, fattura).trim());
		}
		return values.toString();
	}

	static String sql(String query) throws Exception {
		ResultSet rs = SysTools.getDB().runQuery(query);
		assertTrue(rs.next());
		return rs.getString(1);
	}

	@Test
	void xmlOfAnInvoiceAndACreditNote() throws Exception {
		// an Italian shop names the countries of its orders' customers in Italian
		assertEquals("Germania", CountryISO.getInstance().getCountryFullNameInCountryLanguage("DE"));
		int seq = Integer.parseInt(SysTools.getSetting("xml_send_number_sequence"));
		Document invoice = saveDocument(Document.INVOICE, true, "#ABC1234");
		InvoiceItalianXMLOperator.generateXML(invoice);
		String today = SysTools.sdfyyyymmdd.format(invoice.getDocumentDate());
		// the '#' of the fiscal number (no conformity check) is not part of the file name
		File xml = work.resolve("data/xmlinvoices/" + today + "/IT01234567890_" + seq + ".xml").toFile();
		assertEquals(Files.readString(xml.toPath()), Files.readString(InvoiceItalianXMLOperator.getToSendFile(seq).toPath()));
		assertEquals("FPR12 01234567890 " + seq + " ABC1234 09876543210 Bianchi SNC", xml(xml, "/*/@versione", "//IdTrasmittente/IdCodice",
				"//ProgressivoInvio", "//CodiceDestinatario", "//CessionarioCommittente//CodiceFiscale", "//CessionarioCommittente//Denominazione"));
		assertEquals("TD01 " + invoice.getDocumentNumber() + " 102.00 SI 2.00", xml(xml, "//TipoDocumento", "//Numero",
				"//ImportoTotaleDocumento", "//BolloVirtuale", "//ImportoBollo"));
		// the goods under a declaration of intent (N3.5), the stamp excluded (N1, art. 15)
		assertEquals("A100 2.00 50.00 100.00 N3.5 art15 2.00 N1 100.00 N3.5 2.00 N1 MP05", xml(xml, "//DettaglioLinee[1]//CodiceValore",
				"//DettaglioLinee[1]/Quantita", "//DettaglioLinee[1]/PrezzoUnitario", "//DettaglioLinee[1]/PrezzoTotale", "//DettaglioLinee[1]/Natura",
				"//DettaglioLinee[2]//CodiceValore", "//DettaglioLinee[2]/PrezzoTotale", "//DettaglioLinee[2]/Natura",
				"//DatiRiepilogo[1]/ImponibileImporto", "//DatiRiepilogo[1]/Natura", "//DatiRiepilogo[2]/ImponibileImporto",
				"//DatiRiepilogo[2]/Natura", "//ModalitaPagamento"));
		assertEquals(String.valueOf(seq), sql("select xml_inv_sequence_number from document where id=" + invoice.getDocumentId()));

		// the credit note refers to the invoice (JPanelRelatedDocument's text) and goes to the customer's PEC address
		Document creditNote = saveDocument(Document.CREDIT_NOTE, false, "bianchi@pec.example");
		// with the option, getDocument also reads the related documents (xml_inv_related_doc) and the send number
		creditNote.setRelatedDocumentTxt("FAT;" + today + ";" + invoice.getDocumentNumber());
		InvoiceItalianXMLOperator.generateXML(creditNote);
		assertEquals("TD04 bianchi@pec.example " + invoice.getDocumentNumber() + " " + today + " 122.00 22.00 22.00 ",
				xml(InvoiceItalianXMLOperator.getToSendFile(seq + 1), "//TipoDocumento", "//PECDestinatario", "//DatiFattureCollegate/IdDocumento",
						"//DatiFattureCollegate/Data", "//ImportoTotaleDocumento", "//DettaglioLinee/AliquotaIVA", "//DatiRiepilogo/Imposta", "//DatiBollo"));
		assertEquals(String.valueOf(seq + 2), SysTools.getSetting("xml_send_number_sequence"));
	}

	@Test
	void xmlRefusesWhatTheSdiWouldReject() throws Exception {
		// a recipient code must have 7 characters
		assertThrows(NotConformException.class, () -> InvoiceItalianXMLOperator.generateXML(saveDocument(Document.INVOICE, true, "#ABC12")));
		// a related document cannot be later than the document
		Document creditNote = saveDocument(Document.CREDIT_NOTE, false, "#ABC1234");
		creditNote.setRelatedDocumentTxt("DDT;2999-01-01;17");
		Exception later = assertThrows(Exception.class, () -> InvoiceItalianXMLOperator.generateXML(creditNote));
		assertEquals(SysTools.getLang("einv_err_related_doc_date_conflit"), later.getMessage());
	}

	/** the PEC account typed into the options pane and saved (OK) */
	static void savePecOptions() {
		ElectronicInvoiceOptions pane = new ElectronicInvoiceOptions();
		pane.cmbPecMails.setSelectedItem("lamiapec.it");
		pane.txtMyPecMail.setText("shop@pec.rossi.example");
		pane.txtMyPecMailPassword.setText("pec-secret");
		pane.txtAccounterMail.setText("studio@pec.example");
		pane.txtGovFiscalReceiverMail.setText("sdi@pec.example");
		pane.save();
	}

	@Test
	void optionsPaneSavesThePecAccountAndReadsItBack() throws Exception {
		savePecOptions();
		assertEquals("password_activated smtps.sicurezzapostale.it:465", SysTools.getSetting("sendmail_pwd") + " "
				+ SysTools.getSetting("sendmail_smtp") + ":" + SysTools.getSetting("sendmail_port"));
		assertFalse(Files.readString(work.resolve("data/xml_status.data"), StandardCharsets.ISO_8859_1).contains("pec-secret"));

		ElectronicInvoiceOptions again = new ElectronicInvoiceOptions();
		assertEquals("lamiapec.it shop@pec.rossi.example pec-secret studio@pec.example sdi@pec.example", again.cmbPecMails.getSelectedItem() + " "
				+ again.txtMyPecMail.getText() + " " + new String(again.txtMyPecMailPassword.getPassword()) + " " + again.txtAccounterMail.getText()
				+ " " + again.txtGovFiscalReceiverMail.getText());
	}

	@Test
	void pecMailToTheAccountantAndTheSdi() throws Exception {
		savePecOptions();
		// GreenMail in place of the provider's server; it checks the password the pane encrypted
		SysTools.setSetting("sendmail_smtp", "127.0.0.1");
		SysTools.setSetting("sendmail_port", String.valueOf(greenMail.getSmtp().getPort()));
		Document invoice = saveDocument(Document.INVOICE, true, "#ABC1234");
		InvoiceItalianXMLOperator.generateXML(invoice);
		int sendNumber = Integer.parseInt(sql("select xml_inv_sequence_number from document where id=" + invoice.getDocumentId()));
		String[] attachment = { InvoiceItalianXMLOperator.getToSendFile(sendNumber).getAbsolutePath() };

		// what "send to accountant" and "send to SDI" do
		for (String to : new String[] { "einv_pec_mail_accounter", "einv_pec_mail_gov" }) {
			InvoiceMailSenderOperator.getInstance().send(SysTools.getSetting(to), "Fattura Elettronica:IT01234567890", "Progressivo Num:" + sendNumber, attachment);
		}
		InvoiceOperator.getInstance().updateXmlSdiStatus(invoice.getDocumentId());

		assertTrue(greenMail.waitForIncomingEmail(5000, 2));
		MimeMessage[] mails = greenMail.getReceivedMessages();
		Multipart parts = (Multipart) mails[1].getContent();
		assertEquals("studio@pec.example sdi@pec.example shop@pec.rossi.example Progressivo Num:" + sendNumber + " IT01234567890_" + sendNumber + ".xml",
				mails[0].getAllRecipients()[0] + " " + mails[1].getAllRecipients()[0] + " " + mails[1].getFrom()[0] + " "
						+ GreenMailUtil.getBody(parts.getBodyPart(0)) + " " + parts.getBodyPart(1).getFileName());
		assertTrue(GreenMailUtil.getBody(parts.getBodyPart(1)).contains("<ProgressivoInvio>" + sendNumber + "</ProgressivoInvio>"));
		assertEquals("1", sql("select xml_inv_send_to_sdi from document where id=" + invoice.getDocumentId()));
	}

	/** the document's invoice-bus state (first digit of synch_state), once the asynchronous answer has been stored */
	static int busState(Document doc, IntPredicate done) throws Exception {
		for (int i = 0; i < 100; i++) {
			int state = NumTools.getDigitByPos(InvoiceOperator.getInstance().getDocument(doc.getDocumentId()).getSynchState(), 1);
			if (done.test(state)) {
				return state;
			}
			Thread.sleep(50);
		}
		return -2;
	}

	@Test
	void invoiceBusSwitchPushAndTakeBack() throws Exception {
		Payments payments = new Payments();
		payments.addPayment("Nakit");
		payments.addPayment("Kredi Karti");
		SysTools.setPayments(payments);
		// an invoice made from an order (the bus takes no hand-made document)
		Document doc = saveDocument(Document.INVOICE, false, "");
		doc.setOrderId(1234);
		doc.setVatRate(18.0);
		// pushed while the switch is off: the bus refuses it
		assertEquals("Sending", InvoiceOperator.getInstance().pushDocument(doc));
		assertEquals(Document.STATUS_OPER_FAILED, busState(doc, s -> s != Document.STATUS_NON_PUSH));

		StandardElectronicInvoiceOption pane = new StandardElectronicInvoiceOption();
		pane.ckUseElectronicInvoice.doClick();
		assertEquals("true", SysTools.getSetting("invoice_bus_use"));
		assertEquals("http://127.0.0.1:" + bus.getPort(), SysTools.getSetting("invoice_bus_url"));
		assertEquals(bus.getToken("7", "42"), SysTools.getSetting("invoice_bus_token"));
		assertFalse(pane.ckUseElectronicInvoice.isEnabled());

		assertEquals("Sending", InvoiceOperator.getInstance().pushDocument(doc));
		assertEquals(Document.STATUS_PUSHED, busState(doc, s -> s != Document.STATUS_OPER_FAILED));
		assertEquals(List.of("Nakit", "Kredi Karti"), bus.getPayments("7"));
		assertEquals("Mario Bianchi", bus.getInvoices("7", "42").get(doc.getDocumentId()).getString("cName"));

		doc = InvoiceOperator.getInstance().getDocument(doc.getDocumentId());
		assertEquals("TakeBacking", InvoiceOperator.getInstance().takeBackDocument(doc));
		assertEquals(Document.STATUS_NON_PUSH, busState(doc, s -> s != Document.STATUS_PUSHED));
		assertTrue(bus.getInvoices("7", "42").isEmpty());

		// a VAT rate that is not Turkish never leaves the program
		doc.setVatRate(22.0);
		assertTrue(InvoiceOperator.getInstance().pushDocument(doc).startsWith(SysTools.getLang("judge_vat_rate_err")));

		// turned off (clearing the token unlocks the switch), MC started again, turned on again: the bus is still found
		pane.txtToken.setText("");
		pane.ckUseElectronicInvoice.doClick();
		assertEquals("", SysTools.getSetting("invoice_bus_url"));
		Field busInfo = InvoiceBusInfo.class.getDeclaredField("instance");
		busInfo.setAccessible(true);
		// a bus address with https and a base path is where the requests go
		SysTools.setSetting("invoice_bus_address", "https://bus.example/api");
		busInfo.set(null, null);
		ForestAddress address = new InvoiceBusSource().getAddress(null);
		assertEquals("https bus.example 443 /api", address.getScheme() + " " + address.getHost() + " " + address.getPort() + " " + address.getBasePath());
		SysTools.setSetting("invoice_bus_address", "http://127.0.0.1:" + bus.getPort());
		busInfo.set(null, null);
		new StandardElectronicInvoiceOption().ckUseElectronicInvoice.doClick();
		assertEquals(bus.getToken("7", "42"), SysTools.getSetting("invoice_bus_token"));
	}
}
