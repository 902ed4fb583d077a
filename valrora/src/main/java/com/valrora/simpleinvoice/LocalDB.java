/*
 * Manages an embedded Derby database in the INVDB folder under the working folder, holding
 * documents, their items, a customer book and a list of deleted document numbers. The constructor
 * loads the driver, opens one shared connection and statement, then creates missing tables and
 * applies column changes, so every later call depends on that connection. Callers run SQL through
 * runQuery, runUpdate or prepared statements and control transactions with setAutoCommit, commit
 * and rollback. runUpdate also records a last-update stamp in the settings through the static
 * updateTmsMark. Other methods back up, export, compress and shut down the database.
 */
package com.valrora.simpleinvoice;

import com.dtflys.forest.utils.StringUtils;
import com.valrora.mobilecommande.SysTools;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class LocalDB {
	

	private String framework = "embedded";
	private String driver = "org.apache.derby.jdbc.EmbeddedDriver";
	private String protocol = "jdbc:derby:";
	
	/**
	 * connect appends ";create=true" to protocol plus this path, so Derby creates the database
	 * here on first start and opens the existing one afterwards.
	 */
	private String dbName = SysTools.currentWorkingFolder+"/INVDB";

	/**
	 * Shared statement used by runUpdate, createTable and alterTable; it stays null when connect
	 * fails, and the constructor then skips all schema work.
	 */
	private Statement s = null;
	private Connection conn = null;

	/**
	 * Static and synchronized, so calls from any instance or thread are serialized on the class
	 * lock while they read and write the two settings. With isInit true, both arguments are
	 * ignored and replaced by the stored settings. Each stored value is kept unless it is
	 * numerically greater than the current yyyyMMddHHmm stamp, in which case it becomes the
	 * current stamp. With isInit false, each non-blank argument is written as is. Both branches
	 * end by saving the settings.
	 */
	public static synchronized void updateTmsMark(boolean isInit, String lastUpdate, String lastMark){
		if(isInit){
			String cur = SysTools.formatDate(new Date(), "yyyyMMddHHmm");
			// Twelve-digit yyyyMMddHHmm stamps of equal width order the same way as numbers, so
			// comparing the parsed longs compares times; a stored value that is not numeric makes
			// parseLong throw NumberFormatException.
			long curNum = Long.parseLong(cur);

			lastUpdate = SysTools.getSetting("db_last_update_tms", "200808082008");
			long lastUpdateNum = Long.parseLong(lastUpdate);

			if(lastUpdateNum>curNum){

				lastUpdate = cur; 
			}
			SysTools.setSetting("db_last_update_tms", lastUpdate);

			lastMark = SysTools.getSetting("db_last_backup_mark", "200808082008");
			long lastMarkNum = Long.parseLong(lastMark);


			if(lastMarkNum>curNum){

				lastMark = cur; 
			}

			SysTools.setSetting("db_last_backup_mark", lastMark);			

		} else {

			if(!StringUtils.isBlank(lastUpdate)){
				SysTools.setSetting("db_last_update_tms", lastUpdate);
			}

			if(!StringUtils.isBlank(lastMark))
				SysTools.setSetting("db_last_backup_mark", lastMark);

		}

		SysTools.saveSettings();

	}

	/**
	 * Instance field initializers run before the constructor body, so the logger is ready when the
	 * constructor logs.
	 */
	Logger log = Logger.getLogger(LocalDB.class);

	public LocalDB() {		
		log.info("---- Start LocalDB -----");
		// Order matters: the driver must be registered before connect, and the tables must be
		// created before alterTable changes them. On a new database the creates build the full
		// schema and the later ALTERs fail quietly; on an older database the creates fail with
		// "already exists" and the ALTERs add the missing columns.
		loadDriver();
		connect();
		if (s != null) {
			createTable();
			alterTable();
		}
	}

	/**
	 * Like commit and rollback, this logs a SQLException and swallows it, so the caller is not
	 * told the call failed.
	 */
	public void setAutoCommit(boolean autoCommit) {
		try {
			conn.setAutoCommit(autoCommit);
		} catch (SQLException e) {
			log.error(e.getMessage(), e.fillInStackTrace());
		}
	}

	public void commit() {
		try {
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage(), e.fillInStackTrace());
		}
	}

	public void rollback() {
		try {
			conn.rollback();
		} catch (SQLException e) {
			log.error(e.getMessage(), e.fillInStackTrace());
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when preparation fails, so callers must check for null before use.
	 */
	public PreparedStatement getPreparedStatement(String sql) {
		try {
			return conn.prepareStatement(sql);
		} catch (SQLException e) {
			log.error(e.getMessage(), e.fillInStackTrace());
			return null;
		}
	}

	public PreparedStatement getPreparedStatement(String sql, int param) {

		try {
			return conn.prepareStatement(sql, param);
		} catch (SQLException e) {
			log.error(e.getMessage(), e.fillInStackTrace());
			return null;
		}

	}

	/**
	 * Uses a fresh scroll-insensitive, read-only statement, so the returned ResultSet can move
	 * back and forth. Returns null on any SQL error.
	 */
	public ResultSet runQuery(String sql) {

		try {
			Statement smt = conn.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = smt.executeQuery(sql);
			return rs;
		} catch (SQLException e) {
			log.error(e.getMessage(), e.fillInStackTrace());
			return null;
		}
	}

	public int runUpdate(String sql) {

		try{ 

			SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMddHHmm");
			// The stamp is written before the statement runs, so it is recorded whether or not the
			// update succeeds.
			String lastUpdate=simpleDateFormat.format(System.currentTimeMillis());
			// Passes only an update stamp, with no backup mark, through the non-init branch.
			updateTmsMark(false, lastUpdate, null);

			// Returns the affected row count; a failure returns 0, which a caller cannot tell
			// apart from an update that matched no rows.
			return s.executeUpdate(sql);
		} catch (SQLException e) {
			try{
				// The rollback runs only when auto-commit is on; with auto-commit off, undoing the
				// transaction is left to the caller through rollback.
				if(conn.getAutoCommit()){
					conn.rollback();
				}

			} catch(SQLException e1) {
				log.error("ROLL BACK");
			}
			log.error(e.getMessage(), e.fillInStackTrace());
			return 0;
		}

	}	

	public void connect(){

		log.info("---- connect -----");
		java.util.Properties props = new java.util.Properties();
		props.put("user", "robotic");
		props.put("password", "DB_PASSWORD_PLACEHOLDER");

		try {

			// User and password go in through the Properties object. If this call fails, conn and
			// s stay as they were and the error is only logged.
			conn = DriverManager.getConnection(protocol + dbName
					+ ";create=true", props);
			System.out.println("Connected to and created database " + dbName);
			s = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			log.info("-----Connect Successfully-----, Derby version is:"+conn.getMetaData().getDatabaseProductVersion());

		} catch (SQLException e) {
			log.error(e.getMessage(), e.fillInStackTrace());
		}

	}

	public void shutdown() {

		try {

			// This URL names no database, so it shuts down the whole Derby system. Derby reports a
			// successful system shutdown by throwing SQLException with error code 50000 and state
			// XJ015, which the catch below treats as normal.
			DriverManager.getConnection("jdbc:derby:;shutdown=true");

			s.close();
			s = null;
			if (conn != null) {
				conn.close();
				conn = null;
			}

		} catch (SQLException se) {
			if (se.getErrorCode() == 50000
					&& ("XJ015".equals(se.getSQLState()))) {
				// we got the expected exception
				log.info("Derby shut down normally");
				System.out.println("Derby shut down normally");
			} else {
				// if the error code or SQLState is different, we have
				// an unexpected exception (shutdown failed)
				System.err.println("Derby did not shut down normally");

				log.error(se.getMessage(), se.fillInStackTrace());
			}
		}	
	}

	/**
	 * Each CREATE has its own try block, so an existing table does not stop the others from being
	 * created. SQLState X0Y32 is Derby's "already exists" state and is ignored without logging;
	 * any other error is logged.
	 */
	private void createTable() {


		try {
			log.info("----CREATE TABLE document Starting------");
			
			// The id column is GENERATED ALWAYS, so inserts must leave it out and Derby numbers
			// rows from 1 upward.
			s.execute("CREATE TABLE document("
					+ "id INT not null primary key "
					+ "       GENERATED ALWAYS AS IDENTITY "
					+ "       (START WITH 1, INCREMENT BY 1),"
					+ "document_type INTEGER, "
					+ " dealer_id VARCHAR(50), "
					+ " shop_id VARCHAR(50), "
					+ " memo VARCHAR(1000), "
					+ " operator VARCHAR(100), "
					+ " c_id INTEGER, "
					+ " c_id_outside VARCHAR(100), "
					+ " invoice_title VARCHAR(120), "
					+ " c_name VARCHAR(120), " 		
					+ " c_add VARCHAR(200),"
					+ "c_zip VARCHAR(15),"
					+ "c_city VARCHAR(80),"
					+ "c_country VARCHAR(50),"
					+ "c_country_iso VARCHAR(3),"
					+ "c_vat VARCHAR(30),"
					+ "c_bnumber VARCHAR(30),"
					+ "c_contact VARCHAR(50),"
					+ "c_phone VARCHAR(50),"
					+ "c_phone2 VARCHAR(50),"
					+ "c_email VARCHAR(100),"
					+ "c_remark VARCHAR(1000),"
	
					+ "d_name VARCHAR(120), "
					+ " d_add VARCHAR(200),"
					+ "d_zip VARCHAR(15),"
					+ "d_city VARCHAR(80),"
					+ "d_country VARCHAR(50),"
					+ "d_vat VARCHAR(30),"
					+ "d_bnumber VARCHAR(30),"
					+ "d_remark VARCHAR(1000),"
					+ "d_phone VARCHAR(50),"
					+ "d_email VARCHAR(50),"
					
					+ "document_number INTEGER,"
					+ "is_paid INTEGER,"
					+ "payment_method VARCHAR(60),"
					+ "shipping_name VARCHAR(100),"
					+ "ctime VARCHAR(30),"
					+ "osn BIGINT, "
					+ "order_id BIGINT, "
					+ "discount VARCHAR(30),"
					+ "total DOUBLE, "
					+ "total_before_discount DOUBLE, "
					+ "vat_rate DOUBLE, "
					+ "total_vat DOUBLE, "
					+ "is_vat INTEGER, "
					+ "regime INTEGER, "
					+ "extra_tax_rate DOUBLE, "
					+ "extra_tax DOUBLE, "
					+ "shipping_cost DOUBLE, "
					+ "sale_item_maygot_discount INTEGER,"
					+ "xml_inv_sequence_number INTEGER,"
					+ "xml_inv_send_to_sdi INTEGER,"
					+ "synch_state INTEGER,"
					+ "paid_price DOUBLE,"
					+ "unpaid_price DOUBLE,"
					+ "last_debt DOUBLE,"
					+ "total_debt DOUBLE,"
					+ "currency VARCHAR(3),"
					+ "virtual_timbre INTEGER,"
					+ "parcel_count INTEGER,"
					+ "is_shipping_taxable INTEGER,"
					+ "tps_tax DOUBLE )");
			
			log.info("----CREATE TABLE document Successfully------");
			System.out.println("Create table document");
		
		} catch(SQLException e) {
			if(!e.getSQLState().equalsIgnoreCase("X0Y32")){		
			log.error(e.getMessage(), e.fillInStackTrace());
			}
		}
		
	
		try {	
			
			s.execute("CREATE TABLE document_items("
					+ "id INT not null primary key "
					+ "       GENERATED ALWAYS AS IDENTITY "
					+ "       (START WITH 1, INCREMENT BY 1),"
					+ "document_id INTEGER,"
					+ "category VARCHAR(100),"
					+ "product_id INTEGER,"
					+ "item_ref VARCHAR(100),"
					+ "description VARCHAR(500),"
					+ "color VARCHAR(100),"
					+ "color_no_size VARCHAR(100),"
					+ "size VARCHAR(100),"
					+ "q_per_pack INTEGER,"
					+ "quantity DOUBLE,"
					+ "ratio_package VARCHAR(100),"
					+ "price DOUBLE,"
					+ "discount DOUBLE,"
					+ "is_promotion_price BOOLEAN,"
					+ "level_price DOUBLE,"
					+ "common_price DOUBLE,"
					+ "price_before_reduce DOUBLE,"
					+ "pre_price DOUBLE,"
					+ "total DOUBLE, "
					+ "barcode VARCHAR(50),"
					+ "weight DOUBLE)");
			System.out.println("Create table document_items");
			
		} catch(SQLException e) {
			if(!e.getSQLState().equalsIgnoreCase("X0Y32")){				
				log.error(e.getMessage(), e.fillInStackTrace());
			}
		}
		
		
		try {	
			s.execute("CREATE TABLE customer_book("
					+ "id INT not null primary key "
					+ "       GENERATED ALWAYS AS IDENTITY "
					+ "       (START WITH 1, INCREMENT BY 1),"
					+ "id_outside INTEGER, "
					+ "name VARCHAR(100),"
					+ "contact VARCHAR(100),"
					+ "invoice_title VARCHAR(100),"
					+ "address VARCHAR(200),"
					+ "zip VARCHAR(30),"
					+ "city VARCHAR(80),"
					+ "country VARCHAR(50),"
					+ "country_iso VARCHAR(3),"
					+ "vat VARCHAR(50),"
					+ "regime_with_vat BOOLEAN DEFAULT NULL,"
					+ "fiscnumber VARCHAR(50),"
					+ "mail VARCHAR(100),"
					+ "phone VARCHAR(50),"
					+ "phone2 VARCHAR(50),"
					+ "remarks VARCHAR(1000),"
					+ "term_day INTEGER )");
			
			
			System.out.println("Create table customer_book");
			
			
		} catch(SQLException e) {
			if(!e.getSQLState().equalsIgnoreCase("X0Y32")){
				log.error(e.getMessage(), e.fillInStackTrace());
			}
		}
		
		
		try {	
			
			// last_document_number defaults to -1 and reusing to 0 when an insert leaves them out.
			s.execute("CREATE TABLE document_delete_list("
					+ "id INT not null primary key "
					+ "       GENERATED ALWAYS AS IDENTITY "
					+ "       (START WITH 1, INCREMENT BY 1),"
					+ "del_document_number INTEGER NOT NULL, "
					+ "document_type INTEGER NOT NULL, "
					+ " last_document_number INTEGER DEFAULT -1, "
					+ "reusing INTEGER NOT NULL DEFAULT 0, "
					+ "invoice_date VARCHAR(30), "
					+ "tms VARCHAR(30))");
			
				System.out.println("Create table document_delete_list");
	
			
		} catch(SQLException e) {
			if(!e.getSQLState().equalsIgnoreCase("X0Y32")){
				log.error(e.getMessage(), e.fillInStackTrace());
			}
		}	
		
		try {
			// Each (document_type, del_document_number) pair may appear only once, so inserting
			// the same deleted number twice for one type fails. When the index already exists, the
			// X0Y32 check keeps the error quiet.
			s.execute("CREATE UNIQUE INDEX uni_index_doc_id_type on document_delete_list(document_type, del_document_number)");
			System.out.println("ADD UNIQUE INDEX uni_index_doc_id_type successfully");
		} catch(SQLException e) {
			if(!e.getSQLState().equalsIgnoreCase("X0Y32")){
				log.error(e.getMessage(), e.fillInStackTrace());
			}
		}
		
	}

	/**
	 * Runs at every start. Each change has its own try block, and a failure, usually because the
	 * column already exists or already has that type, is logged at info level or ignored, so
	 * changes that were already applied cost nothing and one failure does not stop the rest.
	 */
	private void alterTable(){

		log.info("----Start Alter Table------");
			
		try {
			s.execute("ALTER TABLE document ALTER payment_method SET DATA TYPE VARCHAR(60)");
			log.info("----ALTER payment_method Successfully------");
		} catch(SQLException e) {
			log.info("----ALTER payment_method Failed(exist)------");
		}
		
		try {
			s.execute("ALTER TABLE document ADD COLUMN operator VARCHAR(100) DEFAULT NULL");
			log.info("----ALTER operator Successfully------");
		} catch(SQLException e) {
			log.info("----ALTER operator Failed(exist)------");
		}
		
		try {
			s.execute("ALTER TABLE document ADD COLUMN c_id_outside VARCHAR(100) DEFAULT NULL");
			log.info("----ALTER c_id_outside Successfully------");
		} catch(SQLException e) {

			log.info("----ALTER c_id_outside Failed(exist)------");
		}
		
		try {
			s.execute("ALTER TABLE customer_book ADD COLUMN regime_with_vat BOOLEAN DEFAULT NULL");
			log.info("----ALTER regime_with_vat Successfully------");
		} catch(SQLException e) {
			log.info("----ALTER regime_with_vat Failed(exist)------");
		}
		
		try {
			s.execute("ALTER TABLE customer_book ALTER address SET DATA TYPE VARCHAR(200)");
			log.info("----ALTER address Successfully------");
		} catch(SQLException e) {
			log.info("----ALTER address Failed(exist)------");
		}
		
		try {
			s.execute("ALTER TABLE document ALTER c_add SET DATA TYPE VARCHAR(200)");
			log.info("----ALTER c_add Successfully------");
		} catch(SQLException e) {
			log.info("----ALTER c_add Failed(exist)------");
		}
	
		try {
			s.execute("ALTER TABLE document ALTER d_add SET DATA TYPE VARCHAR(200)");
			log.info("----ALTER d_add Successfully------");
		} catch(SQLException e) {
			log.info("----ALTER d_add Failed(exist)------");
		}
		
		try {
			// From here on, failures are swallowed without any log entry.
			s.execute("ALTER TABLE document_items ADD COLUMN color_no_size VARCHAR(100)");
			log.info("----ALTER color_no_size Successfully------");
		} catch(SQLException e) {
		}
		
		try {
			s.execute("ALTER TABLE document_items ADD COLUMN size VARCHAR(100)");
			log.info("----ALTER size Successfully------");
		} catch(SQLException e) {
		}
		
		try {
			s.execute("ALTER TABLE document_items ADD COLUMN level_price DOUBLE");
			log.info("----ALTER level_price Successfully------");
		} catch(SQLException e) {
		}
		
		try {
			s.execute("ALTER TABLE document_items ADD COLUMN common_price DOUBLE");
			log.info("----ALTER common_price Successfully------");
		} catch(SQLException e) {
		}
		
		try {
			s.execute("ALTER TABLE document_items ADD COLUMN price_before_reduce DOUBLE");
			log.info("----ALTER price_before_reduce Successfully------");
		} catch(SQLException e) {
		}
		
		try {
			s.execute("ALTER TABLE document_items ADD COLUMN pre_price DOUBLE");
			log.info("----ALTER pre_price Successfully------");
		} catch(SQLException e) {
		}
		
		try {
			s.execute("ALTER TABLE document ADD COLUMN currency VARCHAR(3)");
			log.info("----ALTER currency Successfully------");
		} catch(SQLException e) {
		}
		
		try {
			s.execute("ALTER TABLE document_items ADD COLUMN ratio_package VARCHAR(100)");
			log.info("----ALTER ratio_package Successfully------");
		} catch(SQLException e) {
		}
		
		
		try {
			s.execute("ALTER TABLE document ALTER shipping_name SET DATA TYPE VARCHAR(100)");
		} catch(SQLException e) {

		}
		
		
		try {
			
			
			s.execute("ALTER TABLE document ADD COLUMN dealer_id VARCHAR(50)");
			log.info("----ADD COLUMN dealer_id Successfully------");
		
		} catch(SQLException e) {

		}
		
		
		try {
			s.execute("ALTER TABLE document ADD COLUMN shop_id VARCHAR(50)");
		
		} catch(SQLException e) {

		}
				
		
		try {
	        s.execute("ALTER TABLE document ADD COLUMN shop_id VARCHAR(50)");
	    } catch(SQLException e) {

	    }
		
		
		try {
	        s.execute("ALTER TABLE document_items ADD COLUMN product_id INTEGER");
	    } catch(SQLException e) {

	    }
		
		
		
		try {
	        s.execute("ALTER TABLE document ADD COLUMN synch_state INTEGER");
	    } catch(SQLException e) {

	    }
		
		
		try {
	         s.execute("ALTER TABLE document ALTER c_zip SET DATA TYPE VARCHAR(50)");
	    } catch(SQLException e) {

	    }
		
		
		try {
	         s.execute("ALTER TABLE document ADD COLUMN is_shipping_taxable INTEGER");
	    } catch(SQLException e) {

	    }
		
		try {
	         s.execute("ALTER TABLE document ADD COLUMN shipping_name VARCHAR(50)");
	    } catch(SQLException e) {

	    }

		try {
	         s.execute("ALTER TABLE document ADD COLUMN c_phone2 VARCHAR(50)");
	    } catch(SQLException e) {

	    }
		
		try {
	         s.execute("ALTER TABLE document ADD COLUMN virtual_timbre INTEGER");
	    } catch(SQLException e) {

	    }
		
		try {
	         s.execute("ALTER TABLE document ADD COLUMN parcel_count INTEGER");
		} catch(SQLException e) {

	    }
		
		try {
	         s.execute("ALTER TABLE document ADD COLUMN shipping_date VARCHAR(30)");
		} catch(SQLException e) {

	    }
		
		try {
	         s.execute("ALTER TABLE document ADD COLUMN shipping_cost DOUBLE");
		} catch(SQLException e) {

	    }
		
		try {
	         s.execute("ALTER TABLE document ADD COLUMN extra_tax_rate DOUBLE");
		} catch(SQLException e) {

	    }
		
		//for tps
		try {
	         s.execute("ALTER TABLE document ADD COLUMN tps_tax DOUBLE");
		} catch(SQLException e) {

	    }
		
		try {
	         s.execute("ALTER TABLE document ADD COLUMN c_country_iso VARCHAR(3)");
		} catch(SQLException e) {

	    }
		
		try {
	         s.execute("ALTER TABLE document ALTER c_remark SET DATA TYPE VARCHAR(1000)");
	    } catch(SQLException e) {

	    }
		
		try {
	         s.execute("ALTER TABLE document ALTER d_remark SET DATA TYPE VARCHAR(1000)");
	    } catch(SQLException e) {

	    }
		
		try {
	         s.execute("ALTER TABLE document ADD COLUMN sale_item_maygot_discount INTEGER");
	    } catch(SQLException e) {

	    }
		
		try {
	         s.execute("ALTER TABLE document ADD COLUMN xml_inv_sequence_number INTEGER");
	    } catch(SQLException e) {

	    }
		
		try {
	         s.execute("ALTER TABLE document ADD COLUMN xml_inv_send_to_sdi INTEGER");
		} catch(SQLException e) {

	    }
		
		try {
	         s.execute("ALTER TABLE document ADD COLUMN xml_inv_related_doc VARCHAR(500)");
		} catch(SQLException e) {

	    }
		
		
		try {
	         s.execute("ALTER TABLE document_items ALTER  item_ref SET DATA TYPE VARCHAR(200)");
		} catch(SQLException e) {

	    }
		
		try {
	         s.execute("ALTER TABLE document ALTER c_email SET DATA TYPE VARCHAR(100)");
		} catch(SQLException e) {

	    }
		
		try {
	         s.execute("ALTER TABLE document_items ADD COLUMN barcode VARCHAR(50)");
		} catch(SQLException e) {

	    }
		
		
		try {
	         s.execute("ALTER TABLE document_items ADD COLUMN discount DOUBLE");
		} catch(SQLException e) {

	    }
		
		

		try {
	         s.execute("ALTER TABLE document_items ADD COLUMN weight DOUBLE");
		} catch(SQLException e) {

	    }
		
		
		
		try {
	         s.execute("ALTER TABLE document_items ADD COLUMN is_promotion_price BOOLEAN");
		} catch(SQLException e) {

	    }
		
		
		
		
		try {
	         s.execute("ALTER TABLE document_items ALTER color SET DATA TYPE VARCHAR(100)");
		} catch(SQLException e) {

	    }
		
		try {
	         s.execute("ALTER TABLE document ALTER c_country SET DATA TYPE VARCHAR(50)");
		} catch(SQLException e) {

	    }
		
		try {
	         s.execute("ALTER TABLE customer_book ALTER country SET DATA TYPE VARCHAR(50)");
		} catch(SQLException e) {

	    }
		
		// Both changes share one try block, so if the zip change throws, the city change is
		// skipped on that run.
		try {
	         s.execute("ALTER TABLE customer_book ALTER zip SET DATA TYPE VARCHAR(50)");
	         s.execute("ALTER TABLE customer_book ALTER city SET DATA TYPE VARCHAR(80)");
		} catch(SQLException e) {

	    }
		
		try {
	         s.execute("ALTER TABLE customer_book ADD COLUMN phone2 VARCHAR(50)");
		} catch(SQLException e) {

	    }
		
		try {
	         s.execute("ALTER TABLE customer_book ADD COLUMN country_iso VARCHAR(3)");
		} catch(SQLException e) {

	    }
		
		try {
	         s.execute("ALTER TABLE customer_book ALTER  mail SET DATA TYPE VARCHAR(100)");
		} catch(SQLException e) {

	    }
		
		try {
	         s.execute("ALTER TABLE customer_book ALTER  remarks SET DATA TYPE VARCHAR(1000)");
		} catch(SQLException e) {

	    }
	}
	
	/**
	 * Class.forName registers the embedded driver with DriverManager. Failures are only printed to
	 * stderr; connect then fails too, s stays null, and the constructor skips the schema work.
	 */
	private void loadDriver(){
		
		try {
			log.info("---- loadDriver -----");
			Class.forName(driver).newInstance();
			System.out.println("Loaded the appropriate driver");
		} catch (ClassNotFoundException cnfe) {
			System.err.println("\nUnable to load the JDBC driver " + driver);
			System.err.println("Please check your CLASSPATH.");
			cnfe.printStackTrace(System.err);
		} catch (InstantiationException ie) {
			System.err.println(
					"\nUnable to instantiate the JDBC driver " + driver);
			ie.printStackTrace(System.err);
		} catch (IllegalAccessException iae) {
			System.err.println(
					"\nNot allowed to access the JDBC driver " + driver);
			iae.printStackTrace(System.err);
		}
	}

	/**
	 * Runs only when the user picks Yes in the confirmation dialog. It shuts down the shared
	 * database and reopens it without credentials or create=true. It then compresses every user
	 * table, shuts down that database alone, and reconnects the shared instance returned by
	 * SysTools.getDB.
	 */
	public void compressAll() {
		if (JOptionPane.showConfirmDialog(null, SysTools.getLang("compress_warning_msg")) == JOptionPane.YES_OPTION) {
			shutdown();
			String url = protocol + dbName;
			try {
				// The driver is loaded again because a full Derby system shutdown deregisters the
				// embedded driver.
				Class.forName(driver).newInstance();
				// These local conn and s hide the fields, so the fields keep their values from
				// shutdown until connect runs at the end.
				Connection conn = DriverManager.getConnection(url);
				Statement s = conn.createStatement();
				// Table type 'T' selects user tables only, so system tables are not compressed.
				ResultSet rs = s.executeQuery("SELECT SCHEMANAME, TABLENAME" + " FROM sys.sysschemas s, sys.systables t"
						+ " WHERE s.schemaid = t.schemaid" + "   and t.tabletype = 'T'");

				CallableStatement cs = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE(?, ?, ?)");

				while (rs.next()) {
					String schema = rs.getString(1);
					String table = rs.getString(2);
					System.out.println("Now compressing " + schema + " " + table);
					cs.setString(1, schema);
					cs.setString(2, table);
					// A non-zero third argument asks Derby for sequential compression, which
					// rebuilds one index at a time and uses less memory.
					cs.setShort(3, (short) 1);
					cs.execute();
				}
			} catch (ClassNotFoundException | SQLException | InstantiationException | IllegalAccessException e) {
				e.printStackTrace();
				SysTools.showInfo("ERROR DB", SysTools.getLang("!!!!!!!"));

			}

			try {
				// Closes the compression connection's database on its own; Derby signals success
				// with SQLState 08006, and only another state is logged as an error.
				DriverManager.getConnection(url + ";shutdown=true");
			} catch (SQLException se) {
				if (se.getSQLState().equals("08006")) {
					System.out.println("Compress and shutdown complete");
				} else {
					log.error("Compress ERROR", se);
				}
			}
			// Runs even when compression failed, so the application always tries to reconnect.
			SysTools.getDB().connect();
			SysTools.showInfo("DB", SysTools.getLang("compress_done"));
		}
	}

	 /**
	  * Derby's online backup copies the whole database into the given directory. Unlike most
	  * methods here, SQL errors reach the caller instead of being logged. The returned path is the
	  * argument itself.
	  */
	 public String backup(String destination) throws Exception {
		    String backupdirectory= destination;
		    CallableStatement cs = conn  
		        .prepareCall("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)");      
		    cs.setString(1, backupdirectory);
		    cs.execute();
		    cs.close();
		    log.info("backed up database to " + backupdirectory);
		    return backupdirectory; 
		  }  

    //export table to del file
	 public void export(String table, String destination)throws Exception{
		    CallableStatement cs = conn  
		        .prepareCall("CALL SYSCS_UTIL.SYSCS_EXPORT_TABLE(null,?,?,null,null,null)");      
		    cs.setString(1, table);
		    cs.setString(2, destination);
		    cs.execute();
		    cs.close();					  
	  }
	 
	 /**
	  * Names are upper case because Derby stores unquoted identifiers that way, and export matches
	  * the table name exactly. Files go to the tmp folder under the working folder; the first
	  * failure throws and skips the remaining exports.
	  */
	 public void exportAllTable() throws Exception{
		  export("CUSTOMER_BOOK", SysTools.currentWorkingFolder+"/tmp/Clients.del");
		  export("DOCUMENT", SysTools.currentWorkingFolder+"/tmp/Documents.del");
		  export("DOCUMENT_ITEMS", SysTools.currentWorkingFolder+"/tmp/Document_items.del");
	 }
}
