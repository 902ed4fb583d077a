/*
 * Turns JSON print jobs from the remote service into printing, export or cache actions.
 * processDocument first offers each job to the handler chain, then dispatches on a top-level or
 * info "type", and otherwise checks the "err" code and the info "print_type" to run invitation,
 * order export or transfer jobs. Remaining jobs are parsed into an Order, which is added to the
 * order cache and printed by printDocumentSync on a separate timer thread. The cache is a
 * serialized ArrayList of Order in cache.data: it is loaded and trimmed in the constructor and
 * rewritten after every add. The fields err, printerDocuJsonObject and retryCounter are
 * overwritten by each processDocument call.
 */
package com.valrora.mobilecommande;

import com.valrora.mobilecommande.data.Order;
import com.valrora.mobilecommande.data.transfertdata.TransfertDocument;
import com.valrora.mobilecommande.data.transfertdata.TransfertDocumentProcessor;
import com.valrora.mobilecommande.documenthandler.BarcodeHandler;
import com.valrora.mobilecommande.documenthandler.InventoryHandler;
import com.valrora.mobilecommande.documenthandler.JournalReportHandler;
import com.valrora.mobilecommande.documenthandler.MultipleInvoiceMergeHandler;
import com.valrora.mobilecommande.documenthandler.PaymentStatementHandler;
import com.valrora.mobilecommande.gui.LoginDialog;
import com.valrora.mobilecommande.handlerchain.Chain;
import com.valrora.mobilecommande.logisticlabel.LogisticLabelProcessor;
import com.valrora.mobilecommande.statement.JSONPaymentReceiptProcessor;
import com.valrora.mobilecommande.statement.JSONStatementProcessor;
import com.valrora.mobilecommande.tools.ImageDownloader;
import com.valrora.simpleinvoice.InvoiceOperator;
import com.valrora.simpleinvoice.gui.DocumentWindow;
import com.valrora.simpleinvoice.tools.CsvInvoiceExporter;
import com.valrora.simpleinvoice.tools.InvoiceMailSenderOperator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.mail.MessagingException;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentProcessor {
	
	/**
	 * Singleton taken in the constructor; used to delete an order after a JSON error, to mark
	 * documents printed and to fetch orders for export.
	 */
	private RemoteApi remoteApi;
	
	private Logger log = Logger.getLogger(this.getClass());
	
	/**
	 * Parsed once when the object is built and parsed again on every addOrderToCach call, so a
	 * changed "document_cache" setting applies from the next added order.
	 */
	private int cacheMaxOrder = Integer.parseInt(SysTools.getSetting("document_cache"));
	
	private JsonOrderConverter jsonOrderConverter;
	
	/**
	 * Filled with five handlers in the constructor; processDocument passes every job here before
	 * its own dispatch.
	 */
	Chain<JSONObject> printTaskChain;	
	
	/**
	 * Holds the job most recently seen by the default branch. It refers to the caller's own
	 * JSONObject, so the put calls below change the caller's object as well.
	 */
	private JSONObject printerDocuJsonObject;
	
	/**
	 * Load cache file
	 */
	public DocumentProcessor() {
		
		// The handlers are registered before any job can arrive; a true result from handle ends
		// processDocument with null.
		printTaskChain = new Chain<JSONObject>();
		printTaskChain.addHandler(new InventoryHandler());
		printTaskChain.addHandler(new BarcodeHandler());
		printTaskChain.addHandler(new MultipleInvoiceMergeHandler());
		printTaskChain.addHandler(new PaymentStatementHandler());
		printTaskChain.addHandler(new JournalReportHandler());
		
		this.remoteApi = RemoteApi.getInstance();
		jsonOrderConverter = new JsonOrderConverter();
		
		// load cache	
		File fCache = new File(SysTools.currentWorkingFolder+"//data//cache.data");
		
		try {
			
			// A missing cache file raises FileNotFoundException, which is caught below and leaves
			// an empty cache.
			FileInputStream fileIn = new FileInputStream(fCache);
			ObjectInputStream in = new ObjectInputStream(fileIn);
			
			// Unchecked cast: the file must hold an ArrayList of Order serialized by saveCache.
			orderCache = (ArrayList<Order>) in.readObject();
			if (orderCache.size() > 0) {
				log.info("load " + orderCache.size()+ " order from cache");
			}
			try {
				
				// Trimming example: size 12 and max 10 give toRemove 2, and the loop runs for i =
				// 0, 1, 2, removing the three oldest and leaving 9. Size 10 gives toRemove 0, and
				// one entry is removed, leaving 9.
				if (orderCache.size() >= cacheMaxOrder) {
					System.out.println("CASHE SIZE::::"+orderCache.size());
					int toRemove = orderCache.size() - cacheMaxOrder;
					if (toRemove > 0) {
						for (int i = 0; i <= toRemove; i++) {
							orderCache.remove(0);
						}
					} else if (toRemove == 0) {
						orderCache.remove(0);
					}
				}
			
				// Writes the trimmed list back so the file matches memory. If remove throws first,
				// the save is skipped.
				saveCache();
			} catch (IndexOutOfBoundsException e) {
				// Reached when remove(0) runs on an empty list, for example when cacheMaxOrder is
				// 0 and the loaded list is empty (toRemove 0).
				log.error("序列值超出了 cacheMaxOrder="+cacheMaxOrder+", orderCache.size()="+orderCache.size());
			}
			
			// close stream 
			in.close();
			fileIn.close();
			
		} catch (FileNotFoundException e) {		
			log.error(e);
			orderCache = new ArrayList<Order>();
		} catch (IOException e) {
			log.error(e);
			e.printStackTrace();
			orderCache = new ArrayList<Order>();
		} catch (ClassNotFoundException e) {
			log.error(e);
			e.printStackTrace();
			orderCache = new ArrayList<Order>();
		}
		
		
	}
	
	// 请求数据错误
	private int err = 0;
	
	private ArrayList<Order> orderCache;
	
	/**
	 * Incremented by the outer JSON error handler in processDocument.
	 */
	private int retryCounter = 0;
	
	private ImageDownloader imageDownloader = new ImageDownloader();
	
	
	private CsvInvoiceExporter csvInvoiceExporter =  new CsvInvoiceExporter("csv_invoice_template.properties");
	
	/**
	 * Returns an Order only for a parsed order with items whose print type is not 9, 18 or 10. In
	 * every other path it returns null or the result of parseOrder, which may be null.
	 */
	public Order processDocument(JSONObject jsonRep) {		
		
			///此行在此只是为了获取type => print_type
			int type = 0;
			// The type comes from the top-level "type", or failing that from info.print_type. A
			// parse error or a missing field leaves 0, which falls to the default branch.
			if(jsonRep.has("type")){
			  try{
				  type = Integer.parseInt(jsonRep.getString("type"));
			  }catch (NumberFormatException e) {
				 log.error(e);
			  }catch (JSONException e) {
				  log.error(e);
			   }	
			}else if(jsonRep.has("info")){
				try {
					if(jsonRep.getJSONObject("info").has("print_type")){
						try{
							type = Integer.parseInt(jsonRep.getJSONObject("info").getString("print_type"));
						}catch (NumberFormatException e) {
							log.error(e);
							}catch (JSONException e) {
								log.error(e);
							}
					}					
				} catch (JSONException e) {					
					log.error(e);
					e.printStackTrace();
				}
			}
			
			
			
			// push to chain if it can process this task
			if ( printTaskChain.handle(jsonRep) ) {
				log.info("print task chain processed task");
				return null;
			}else
				log.warn("TASK CHAIN---->Print task chain return False");
			
			// Only types 11, 12, 13 and 17 are handled directly. Errors in 12, 13 and 17 are shown
			// to the user, and each case still returns null.
			switch (type) {
			case 11: 
				System.out.println(jsonRep);
				return null;
			case 12:{ // RECEIPT STATEMENT
				try {
					JSONPaymentReceiptProcessor.process(jsonRep);
				} catch (Exception e) {
					log.error("Print type 12, JSON ERROR", e);
					SysTools.showInfo("ERROR", e.getMessage());
				}
				return null;
			}				
			case 13:{ // STATEMENT
				try {
					JSONStatementProcessor.process(jsonRep);
				} catch (Exception e) {
					log.error("Print type 13, JSON ERROR", e);	
					SysTools.showInfo("ERROR", e.getMessage());
				}				
				return null;
			}			
			case 17:{// LOGISTIC LABEL
				try {
					LogisticLabelProcessor.printLabel(jsonRep);
				} catch (Exception e) {
					SysTools.showInfo(SysTools.getLang("print_logistic_label_error"), e.getLocalizedMessage());
					log.error(e.getCause());
					e.printStackTrace();
				}
				return null;
			}							
			default:
				log.warn("Document not supported");

				try {
					// Aliases jsonRep; no copy is made.
					printerDocuJsonObject = jsonRep;
					
					// 打印预览之类活动, 特别对待处理
					if(printerDocuJsonObject.getJSONObject("info").has("doc_type") 
							&& printerDocuJsonObject.getJSONObject("info").getString("doc_type").equalsIgnoreCase("11")){
						log.warn("********打印预览, 特别格式*********");
						printerDocuJsonObject.getJSONObject("info").put("doc_sn", "-1");
						printerDocuJsonObject.getJSONObject("info").put("doc_id", -1);
						printerDocuJsonObject.getJSONObject("info").put("id", -1);
						printerDocuJsonObject.getJSONObject("info").put("total_quantity", "0");		
					}
					 
					
					// A missing or non-integer "err" throws JSONException, which the outer catch
					// shows as an order error.
					err = printerDocuJsonObject.getInt("err");
					
					// 1 ok
					if (err > 1 && err != 6041) {
						if (err == 9998) {
							log.error("*                                                        *");
							log.error("*                                                        *");
							log.error("*                                                        *");
							log.error("Can't request new order from net, error code is: " + err);					
							log.error("*                                                        *");
							log.error("*                                                        *");
							log.error("*                                                        *");
							
							SysTools.showInfo(SysTools.getLang("err_hapen"), SysTools.getLang("err_9998"));
							return null;
		
						}else if(err == 6011){
							JOptionPane.showMessageDialog(null, SysTools.getLang("key_invalide"));
							LoginDialog loginDlg = new LoginDialog(null);
							loginDlg.setVisible(true);
							if (!loginDlg.isSucceeded()) {
								// If the login dialog does not report success, the whole JVM ends
								// here.
								System.exit(0);
							}

							return null;
						}else{
							log.error("*                                                        *");
							log.error("*                                                        *");
							log.error("*                                                        *");
							log.error("Can't request new order from net, error code is: " + err);					
							log.error("CONTENT: " + printerDocuJsonObject);
							log.error("*                                                        *");
							log.error("*                                                        *");
							log.error("*                                                        *");
							return null;
						}
					} else if (err > 1) {
						return null;
					}
					
					JSONObject jsonOrder = null;
					
					// ***************************************************
					//
					// JSON TEST
					//
					//****************************************************
					log.debug("*                                          ");
					log.debug("*                                          ");
					log.debug("*                                          ");					
					log.debug(SysTools.getSetting("test", "false").equalsIgnoreCase("true")?"*********TEST********"+SysTools.getRemoteApi().getURL():"*****PROD******");			
					log.debug(printerDocuJsonObject);
					log.debug("*                                          ");
					log.debug("*                                          ");
					log.debug("*                                          ");

					JSONObject indataJsonObject =  null;
					try {
						
						// When the top level carries both "type" and "user_id", info.id is set to
						// 0 before info is read.
						if(printerDocuJsonObject.has("type") && printerDocuJsonObject.has("user_id")){
							printerDocuJsonObject.getJSONObject("info").put("id", 0);
							log.debug("---->" + printerDocuJsonObject);
						}			
						
						indataJsonObject = printerDocuJsonObject.getJSONObject("info");
						int printJobType = indataJsonObject.getInt("print_type");
						
						// Print type 4 prints an invitation from info's password and download_url,
						// and nothing is cached.
						if (printJobType == 4) {
							SysTools.printInvitation(indataJsonObject.getString("password"),
									indataJsonObject.getString("download_url"));
							return null;
						}
						
						// Print type 2 exports orders. stime is required. A missing etime is
						// logged and keeps 0. shop_id is read from the top-level "indata" and
						// defaults to an empty string.
						if (printJobType == 2) {
							long sTime = 0;
							long eTime = 0;
							sTime = indataJsonObject.getLong("stime");
							try {
								eTime = indataJsonObject.getLong("etime");
							} catch (Exception e) {
								log.info("jsonOrder.getLong(etime) Error");
							}
							String shopId1 = "";
							try {
								shopId1  = printerDocuJsonObject.getJSONObject("indata").getString("shop_id");
							} catch (Exception e) {
								log.info("printerDocuJsonObject.getJSONObject(indata) Error");
							}
							// Copied into a final local so the anonymous Runnable can capture it.
							final String shopId = shopId1;
							
							// The times are in seconds and are multiplied by 1000 because Date
							// takes milliseconds; an etime of 0 becomes the epoch.
							Date sDate = new Date(sTime*1000);
							Date eDate = new Date(eTime*1000);
							log.info("export order data from "+sDate.toString()+" to "+eDate.toString());
							SysTools.showInfo(SysTools.getLang("long_export_task"), SysTools.sdfyyyymmdd.format(sDate) + " to " + SysTools.sdfyyyymmdd.format(eDate));
							
							// The export runs on its own thread, so processDocument returns null
							// at once while the fetch and Excel export continue.
							Thread exportThread = new Thread(new Runnable() {						
								@Override
								public void run() {
									exportOrders(SysTools.sdfyyyymmdd.format(sDate), SysTools.sdfyyyymmdd.format(eDate),shopId);
								}
							});
							exportThread.start();

							return null;
						} else if (printJobType == 8) {					
							TransfertDocument tDocument;
							// Generation 0 uses the version-1 parser. Later generations use the
							// newer parser and may download images first; a download failure is
							// logged and the transfer still prints.
							if (SysTools.mcGeneration == 0) {
								log.info("********  TRANSFERT 1.0**********");
								tDocument = TransfertDocumentProcessor.process_v1(indataJsonObject);
							}else{
								log.info("********  TRANSFERT 2.0**********");
								tDocument = TransfertDocumentProcessor.process(indataJsonObject);
								if (SysTools.getSetting("download_image", "false").equalsIgnoreCase("true")) {
									if (tDocument != null) {
										try {
											imageDownloader.download(tDocument);
										} catch (Exception e) {
											log.error("图片无法下载", e);
										}
									}
								}				
							}				

							// A null from either parser shows a transfer error dialog instead of
							// printing.
							if (tDocument != null) {					
								TransfertDocumentProcessor.printTransferDocument(tDocument);
								return null;
							}else {
								log.error("***** ERROR WITH TRANSFERT******");
								log.error("Can't process or parse transfer document from JSON format ");	
								SysTools.showInfo(SysTools.getLang("transfer_error"), SysTools.getLang("process_error"));
								return null;
							}
						}else if (printJobType == 7) {
							log.info("7");
						}else if (printJobType == 6) {
							log.info("6");
							return null;
						}else if (printJobType == 11) {
							log.info("User print a inventory document");
							return null;
						}
						
						
						// Every other print type, including 3, 5, 9, 10, 18 and 19, is parsed as
						// an order from info.
						jsonOrder = indataJsonObject;
									
					} catch (JSONException jsonException) {					
						jsonException.printStackTrace();
						// On a JSON error in this block, the server is asked to delete the order
						// with info.id. If that lookup also fails, the outer catch handles it.
						remoteApi.deleteLastOrder(Integer.toString(indataJsonObject.getInt("id")));
						return null;
					}
					
					
					Order newOrder = null;					
	
						// The order is parsed from the info object; a null result is returned
						// unchanged at the end.
						newOrder = jsonOrderConverter.parseOrder(jsonOrder);
						
						if (newOrder != null) {					
	
							if (newOrder.getItemsArrayList() != null) {
								
								// The order is cached and saved before printing starts, so it
								// stays in the cache even if printing fails.
								addOrderToCach(newOrder);
								log.info("Got a new document, " + newOrder.toString());
	
								// A new Timer with zero delay runs printDocumentSync on the
								// timer's thread, and processDocument returns without waiting for
								// printing.
								Timer timerPrintSync = new Timer();
								final Order finalNewOrder = newOrder;
								timerPrintSync.schedule(new TimerTask() {						
									@Override
									public void run() {
										printDocumentSync(finalNewOrder);
									}
								}, 0);				
														
								// Types 9, 18 and 10 are printed by the timer task but return null
								// to the caller.
								if (newOrder.getPrintType() == 9 || newOrder.getPrintType() == 18) {
									return null;
								} else if (newOrder.getPrintType() == 10) {
									return null;
								}
								return newOrder;
								
	
							}else{
								log.error("*---------->");
								log.error("*");
								log.error("*");
								log.error("order "+newOrder.getDocSn() +" has error, there are no items in this order.");
								log.error("*");
								log.error("*");
								log.error("*---------->");
								new Exception("order "+newOrder.getDocSn() +" has error, there are no items in this order.");
							}
						}
						// Reached when parseOrder returned null, or when the item list is null; in
						// the second case the order is returned but was neither cached nor
						// printed.
						return newOrder;
					
				} catch (JSONException e) {
					SysTools.showInfo(SysTools.getLang("err_get_order"), e.getMessage());
					log.error("JSON ERROR", e);
					retryCounter++;
					return null;
				}
		}
		
	}

	/**
	 * Runs on the timer thread and routes by print type. It returns null after an invoice creation
	 * failure and for types 9, 18 and 10; otherwise it returns the order, including unlisted
	 * types, which do nothing.
	 */
	private Order printDocumentSync(Order finalNewOrder) {
		Order newOrder = finalNewOrder;
		// Image download is optional. A failure shows a dialog and printing goes on.
		if (SysTools.getSetting("download_image", "false").equalsIgnoreCase("true")) {				
			try {
				imageDownloader.download(newOrder);
			} catch (Exception e) {
				SysTools.showInfo("Images Download Error", "Images download error! Continue printing...");
				log.error("图片无法下载", e);												
			}
		}

		// PRINT INVOICE
		if (newOrder.getPrintType()  == 3) {
			log.info("**********************");
			log.info("*                     ");
			log.info("*   INVOICE OPERATION");
			log.info("*                     ");
			log.info("**********************");			
			
			// create INVOICE
			if (SysTools.getSetting("use_invoice_db", "false").equalsIgnoreCase("true")) {
				
				// CREATION INVOICE
				int code = 0;
				// A negative total quantity makes a credit note. For example, "-2" gives a credit
				// note and "0" gives an invoice. A non-numeric quantity makes parseDouble throw.
				if (Double.parseDouble(newOrder.getTotal_quantity()) < 0) {
					code = InvoiceOperator.getInstance().createCreditNote(newOrder);
				}else{
					code = InvoiceOperator.getInstance().createInvoice(newOrder);	
				}
					
									
				
				// Sets DocumentWindow.status to 1 and releases the lock only when getStatusLock
				// returns true. This runs before the result code is checked, so it happens on
				// success and failure alike.
				if (DocumentWindow.getStatusLock()) {
					DocumentWindow.status = 1;
					DocumentWindow.releaseStatusLock();				
				}
				
				
				// Any non-zero code skips printing and returns null; only code 2 also shows a
				// dialog.
				if (code != 0) {
					log.error("CREATION INVOICE CODE:"+code);
					
					switch (code) {
					case 2:
						SysTools.showInfo("ERROR", SysTools.getLang("invoice_creation_fail"));
						break;	
					}			
					
					return null;
				}else{
					
					// The server is marked as having printed the document only for generations
					// above 0.
					if (SysTools.mcGeneration > 0) {
						remoteApi.setDocumentPrinted(newOrder.getDocSn(), "invoice");
					}
					
					//-------------print invoice---------
					log.info("Print invoice....");				
					InvoiceOperator.getInstance().printDocument(newOrder);
					// CSV
					try {
						// Any exception from the CSV export is ignored, so it cannot undo the
						// invoice printed just before.
						csvInvoiceExporter.generateCsvFromOrder(newOrder);
					} catch (Exception e) {									
					}
					
				}
			}
			else{
				log.info("SYS do NOT use invoice:::::  DO NOTHING");
				SysTools.showInfo("SYS Do NOT Use Invoice", "SYS do NOT use invoice, do nothing");
			}				
		} else if (newOrder.getPrintType() == 6) {
			log.info("User print a barcode label ");			
		} else if (newOrder.getPrintType() == 7) {
			log.info("User print a delivery note for this order");
			SysTools.printDeliveryNote(newOrder);
		} else if (newOrder.getPrintType() == 5) {
			log.info("User print a warehouse preparation for this order");
			SysTools.printWarehousePreparation(newOrder);
			// After the warehouse preparation prints, generations above 0 mark it as
			// "distribution" on the server.
			if (SysTools.mcGeneration > 0) {
				SysTools.getRemoteApi().setDocumentPrinted(newOrder.getDocSn(), "distribution");
			}
		} else if (newOrder.getPrintType() == 9 || newOrder.getPrintType() == 18) {
			log.info("User print a purchase document");
			SysTools.printPurchaseDocument(newOrder);
			return null;
		} else if (newOrder.getPrintType() == 10) {
			log.info("User print a expedition document");
			SysTools.printExpeditionDocument(newOrder);
			return null;
		}else if (newOrder.getPrintType() == 1 || newOrder.getPrintType() == 19) {// ORDER
			SysTools.printOrder(newOrder);
			if (SysTools.mcGeneration > 0) {
				SysTools.getRemoteApi().setDocumentPrinted(newOrder.getDocSn(), "doc");
			}	
			
			// send document with pdf
			if (SysTools.isFromCountryAndXmlOpthionCheckFileExist("ITALY") ) {
				if (Boolean.parseBoolean(SysTools.getSetting("auto_send_order_pdf", "false"))) {
					final String[] attachFiles = new String[1];
					attachFiles[0] = SysTools.getSetting("document_pdf_path")+"/"+newOrder.getDocSn()+".pdf";
					final File pdfFile = new File(attachFiles[0]);
					final String emailC = newOrder.getCustomer().getInvoiceAdd().getEmail();
					final String docNum = newOrder.getDocSn();
					// Mail is sent only when that PDF file exists and the invoice address email
					// contains "@".
					if (pdfFile.exists()) {
						if (emailC.contains("@")) {
							// Sending runs on its own thread, so a slow mail server does not hold
							// up the order output below. A MessagingException is logged and shown
							// to the user.
							Thread t = new Thread(new Runnable() {								
								@Override
								public void run() {
									try {										
										InvoiceMailSenderOperator.getInstance().send(emailC, SysTools.getLang("order")+" N."+docNum, "Send by MC App", attachFiles);
									} catch (MessagingException e) {
										log.error(e, e.fillInStackTrace());
										SysTools.showInfo("MAIL", "MAIL ERROR: "+SysTools.getLang("order")+" N."+docNum);
									}									
								}
							});
							t.start();							
						}
					}
					
					
				}
			}
			
			SysTools.getOrderOutputInstance().outputOrder(newOrder);
		}
		
		return newOrder;
	}

	/**
	 * Fetches the orders between the given dates and exports them to Excel.
	 */
	private void exportOrders(String sDate,String eDate, String shopId){
		JSONObject jsonOrders = remoteApi.getOrders(sDate, eDate,shopId);
		try {
			JSONArray orders = jsonOrders.getJSONArray("list");
			OrderExporter.exportExcelOrders(orders);
		} catch (JSONException e) {
			log.error(e);
		}
		
	}
		
	/**
	 * Removes any cached order with the same doc number (ignoring case), trims the list, appends
	 * the new order when the maximum is above 0, and saves. Example with max 10: size 10 gives
	 * toRemove 0, so one is removed and the add makes 10 again; size 11 gives toRemove 1, so two
	 * are removed and the add makes 10.
	 */
	private void addOrderToCach(Order newOrder) {
		cacheMaxOrder = Integer.parseInt(SysTools.getSetting("document_cache"));
		for (Order o : orderCache) {
			if (o.getDocSn().equalsIgnoreCase(newOrder.getDocSn())) {
				orderCache.remove(o);
				// Leaving the loop right after the removal stops the for-each iterator from going
				// on over a list it no longer matches.
				break;
			}
		}
		try {		
			
			if (orderCache.size() >= cacheMaxOrder) {
				System.out.println("CASHE SIZE::::"+orderCache.size());
				int toRemove = orderCache.size() - cacheMaxOrder;
				if (toRemove > 0) {
					for (int i = 0; i <= toRemove; i++) {
						orderCache.remove(0);
					}
				} else if (orderCache.size() > 0 && toRemove == 0) {
					orderCache.remove(0);
				}
			}
			if (cacheMaxOrder > 0) {
				orderCache.add(newOrder);
			}
			
			// SAVE CACHE
			 saveCache();
		} catch (IndexOutOfBoundsException e) {
			log.error("序列值超出了 cacheMaxOrder="+cacheMaxOrder+", orderCache.size()="+orderCache.size());
		}		
	}

	/**
	 * Returns the live list, not a copy; changes made through it reach the file only at the next
	 * addOrderToCach.
	 */
	public ArrayList<Order> getOrderCache() {
		return orderCache;
	}


	/**
	 * Replaces the list in memory only; the file changes at the next save.
	 */
	public void setOrderCache(ArrayList<Order> orderCache) {
		this.orderCache = orderCache;
	}


	/**
	 * Overwrites cache.data with the whole current list on each call. Open or write failures are
	 * only logged, and the in-memory list is kept.
	 */
	private void saveCache() {
		File tmp = new File(SysTools.currentWorkingFolder + "/data/cache.data");
		try {
			FileOutputStream fileOut = new FileOutputStream(tmp);
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			out.writeObject(orderCache);
			out.close();
			fileOut.close();
		} catch (FileNotFoundException e) {
			log.error("Can't save CACHE");
			log.error(e);
		} catch (IOException e) {
			log.error("Can't save CACHE");
			log.error(e);
		}
	}
}
