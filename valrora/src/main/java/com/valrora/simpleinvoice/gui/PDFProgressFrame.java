/*
 * Window that exports a list of documents in the background while a progress bar counts them. The
 * constructor copies the document ids from the table model, prepares the output folder, shows the
 * frame and then starts a SwingWorker. The worker fetches each document, exports it and publishes
 * the running count. When the worker ends, the frame closes and the folder is opened in the
 * desktop file browser.
 */
package com.valrora.simpleinvoice.gui;

import com.valrora.mobilecommande.SysTools;
import com.valrora.simpleinvoice.InvoiceOperator;
import com.valrora.simpleinvoice.data.Document;
import com.valrora.simpleinvoice.tools.CsvInvoiceExporter;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

/** Exports every listed document, as PDF (mode 0) or CSV (mode 1), showing the progress. */
@SuppressWarnings("serial")
public class PDFProgressFrame extends JFrame {

	private Logger log = Logger.getLogger(getClass());
	private JProgressBar progressBar;

	public PDFProgressFrame(DocumentHistoryTableModel model, int rowCount, final int mode) {
		super(SysTools.getLang(mode == 0 ? "export_invoices_pdf" : "export_invoices_csv"));
		// read the ids now: the model's ResultSet is also used by the table on the EDT
		final int[] ids = new int[rowCount];
		for (int i = 0; i < rowCount; i++) ids[i] = model.getDocumentId(i);

		String path = SysTools.currentWorkingFolder + "/" + SysTools.getSetting("invoice_folder") + "/";
		// Only CSV exports get a new subfolder named with the current time, so each CSV run is
		// written apart from earlier ones.
		if (mode == 1) path += "CSV " + new SimpleDateFormat("yyyy-MM-dd HH.mm.ss").format(new Date()) + "/";
		final String folder = path;
		new File(folder).mkdirs();

		progressBar = new JProgressBar(0, rowCount);
		progressBar.setStringPainted(true);
		setLayout(new BorderLayout());
		add(progressBar, BorderLayout.CENTER);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setSize(400, 80);
		setVisible(true);

		new SwingWorker<Void, Integer>() {
			@Override
			protected Void doInBackground() {
				CsvInvoiceExporter exporter = new CsvInvoiceExporter();
				for (int i = 0; i < ids.length; i++) {
					// An id of 0 is skipped but still counted, so the bar still reaches rowCount.
					if (ids[i] != 0) {
						Document doc = InvoiceOperator.getInstance().getDocument(ids[i]);
						log.info("Export document " + ids[i] + (mode == 0 ? " as pdf" : " as csv"));
						if (mode == 0) InvoiceOperator.getInstance().exportPDF(doc);
						else exporter.exportInvoiceToCsv(doc, folder);
					}
					publish(i + 1);
				}
				return null;
			}

			@Override
			protected void process(List<Integer> done) {
				// Several publish calls can arrive in one batch; only the last one, the highest
				// count, is shown.
				progressBar.setValue(done.get(done.size() - 1));
			}

			@Override
			protected void done() {
				dispose();
				try {
					// done runs after the loop either ends or fails, so the folder is opened in
					// both cases.
					Desktop.getDesktop().open(new File(folder));
				} catch (IOException e) {
					log.error("open export folder", e);
				}
			}
		}.execute();
	}
}
