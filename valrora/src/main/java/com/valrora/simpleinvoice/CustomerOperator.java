/*
 * Reads and writes the customer_book table through the SysTools database handle, using one shared
 * instance made on first use. add calls isExist to choose between updateCustomer and
 * createCustomer; the lookup key is id_outside, or the local id when id_outside is "0". Inserts
 * reuse a statement prepared once and copy the generated key back into the bean, while each update
 * prepares its statement afresh. lookFor runs a case-insensitive text search, and the
 * regime_with_vat pair sets or reads one flag per id_outside. Most methods log SQL errors and
 * carry on, leaving results empty or beans unchanged, instead of throwing.
 */
package com.valrora.simpleinvoice;

import com.valrora.mobilecommande.SysTools;
import com.valrora.simpleinvoice.data.CustomerBean;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

public class CustomerOperator {
		
		private static CustomerOperator instance;
		private LocalDB my_db;
		/**
		 * psInsert is prepared once with RETURN_GENERATED_KEYS and reused for every insert, so
		 * createCustomer can read back the new row's id.
		 */
		private PreparedStatement psInsert,psUpdate;
		private Logger	log = Logger.getLogger(this.getClass());

		private CustomerOperator(){
			my_db = SysTools.getDB();
			// Fourteen placeholders in column order; createCustomer binds them by an incrementing
			// index, so its setter order must match this list.
			psInsert = my_db.getPreparedStatement("INSERT INTO customer_book (id_outside,name,contact,invoice_title,address,zip,city,country,vat,fiscnumber,mail,remarks,phone,country_iso)"
													+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)", PreparedStatement.RETURN_GENERATED_KEYS);
			psUpdate = my_db.getPreparedStatement("UPDATE customer_book set name=?,contact=?,invoice_title=?,address=?,zip=?,city=?,country=?,vat=?,fiscnumber=?,mail=?,remarks=?,country_iso=?" 
													+ " where id_outside=?");
		}
		
		/**
		 * Searches customers by name, contact or fiscal number.
		 * @param value search text
		 * @return matching customers
		 */
		
		public Vector<CustomerBean> lookFor(String value){
			
			log.info("Look for customer with value: "+value);
			
			// A null value throws NullPointerException at the upper-casing step before any query
			// runs.
			String sq = "select * from customer_book where ";
			
			// quotes are doubled so the search text stays inside the SQL literals
			String upper = value.toUpperCase().replace("'", "''");
			// Name and contact match anywhere as substrings, but the fiscal number must match in
			// full; e.g. "ab" becomes UPPER(name) like '%AB%'.
			String s = " UPPER(name) like '%"+upper+"%' ";
			s += " or UPPER(contact) like '%"+upper+"%' ";
			s += " or (UPPER(fiscnumber) = '"+upper+"') ";
			
			ResultSet rs = my_db.runQuery(sq+s);
			Vector<CustomerBean> result = new Vector<CustomerBean>();
			
			// Only the columns read below reach the bean; contact, remarks and phone stay unset on
			// search results.
			try {
				while(rs.next()){
					CustomerBean c = new CustomerBean();
					// The bean holds ids as text, and isExist and updateCustomer later compare
					// those strings with "0".
					c.setId(Integer.toString(rs.getInt("id")));
					c.setIdOutside(Integer.toString(rs.getInt("id_outside")));
					c.setName(rs.getString("name"));
					c.setAddress(rs.getString("address"));
					c.setZip(rs.getString("zip"));
					c.setCity(rs.getString("city"));
					c.setCountry(rs.getString("country"));
					c.setCountryIso(rs.getString("country_iso"));
					c.setVat(rs.getString("vat"));
					c.setBusinessNumber(rs.getString("fiscnumber"));					
					c.setInvoiceTitle(rs.getString("invoice_title"));
					c.setEmail(rs.getString("mail"));
					result.add(c);
				}			
			} catch (SQLException e) {
				// If reading fails partway, the customers already read are still returned.
				e.printStackTrace();
				log.error("look for customer error",e);
			}			
			
			log.info("Look result : "+result.size());
			
			return result;
		}
		
		/**
		 * When isExist fails on a query error it returns false, so add falls through to an insert.
		 */
		public void add(CustomerBean newCustomer) {
			// update if it already exists, otherwise insert
			if(isExist(newCustomer)){
				log.debug("CUSTOMER EXIST. "+newCustomer.getName()+",id:"+newCustomer.getIdOutside());
				updateCustomer(newCustomer);
			}else{
				log.debug("CUSTOMER NOT EXIST. "+newCustomer.getName()+",id:"+newCustomer.getIdOutside());
				createCustomer(newCustomer);
			}
		}
		/**
		 * Uses id_outside as the key unless it is the string "0", then the local id; e.g.
		 * idOutside "0" with id "15" queries where id=15.
		 */
		public boolean isExist(CustomerBean cust){
			ResultSet rs;
			if(cust.getIdOutside().equalsIgnoreCase("0"))				
				rs = my_db.runQuery("select id_outside from customer_book where id="+cust.getId());
			else
				rs = my_db.runQuery("select id_outside from customer_book where id_outside="+cust.getIdOutside());
			try {
				if(rs.next()){
					return true;
				}
			} catch (SQLException e) {
				log.error("Look for customer if exist error",e);
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * Binds the bean in psInsert's column order, executes, and stores the generated key as the
		 * bean's id.
		 */
		private void createCustomer(CustomerBean newCustomer){
			int i=1;
			try{
				// A non-numeric id_outside throws NumberFormatException here, before execution; it
				// is logged and no row is written.
				psInsert.setInt(i++,Integer.parseInt(newCustomer.getIdOutside()));
				psInsert.setString(i++, newCustomer.getName());
				// The bean's other name fills the contact column.
				psInsert.setString(i++, newCustomer.getOtherName());
				psInsert.setString(i++, newCustomer.getInvoiceTitle());
				psInsert.setString(i++, newCustomer.getAddress());
				// Zip codes longer than 14 characters keep only the first 14, e.g. 16 characters
				// become 14. A null zip throws NullPointerException, which neither catch handles.
				// updateCustomer binds zip without this cut.
				if(newCustomer.getZip().length()>14)
				{
					psInsert.setString(i++, newCustomer.getZip().substring(0, 14));
				}
				else{
					psInsert.setString(i++, newCustomer.getZip());
				}
				psInsert.setString(i++, newCustomer.getCity());
				psInsert.setString(i++, newCustomer.getCountry());
				psInsert.setString(i++, newCustomer.getVat());
				psInsert.setString(i++, newCustomer.getBusinessNumber());
				psInsert.setString(i++, newCustomer.getEmail());
				psInsert.setString(i++, newCustomer.getRemark());
				psInsert.setString(i++, newCustomer.getPhone());
				psInsert.setString(i++, newCustomer.getCountryIso());
				psInsert.executeUpdate();
				// Only the first generated key is read; if none comes back, the bean keeps its
				// earlier id.
				ResultSet rs = psInsert.getGeneratedKeys();
				if(rs.next()){
					newCustomer.setId(Integer.toString(rs.getInt(1)));
				}
			}catch(NumberFormatException e1){
				log.info(newCustomer);
				log.error("add customer to db error",e1);
			} catch (SQLException e) {
				log.info(newCustomer);
				log.error("add customer to db error",e);
				e.printStackTrace();
			}
		}
		
		private void updateCustomer(CustomerBean newCustomer){
			int i=1;
			
			// A bean without a local id ("0") is addressed by id_outside, otherwise by id. Both
			// statements share the same thirteen SET columns, so the binding below serves either
			// one.
			if(newCustomer.getId().equalsIgnoreCase("0"))
				psUpdate = my_db.getPreparedStatement("UPDATE customer_book set name=?,contact=?,invoice_title=?,address=?,zip=?,city=?,country=?,vat=?,fiscnumber=?"
					+",mail=?,remarks=?,phone=?,country_iso=? where id_outside=?");
			else
				psUpdate = my_db.getPreparedStatement("UPDATE customer_book set name=?,contact=?,invoice_title=?,address=?,zip=?,city=?,country=?,vat=?,fiscnumber=?"
						+",mail=?,remarks=?,phone=?,country_iso=? where id=?");
			try {
				psUpdate.setString(i++, newCustomer.getName());
				psUpdate.setString(i++, newCustomer.getOtherName());
				psUpdate.setString(i++, newCustomer.getInvoiceTitle());
				psUpdate.setString(i++, newCustomer.getAddress());
				psUpdate.setString(i++, newCustomer.getZip());
				psUpdate.setString(i++, newCustomer.getCity());
				psUpdate.setString(i++, newCustomer.getCountry());
				psUpdate.setString(i++, newCustomer.getVat());
				psUpdate.setString(i++, newCustomer.getBusinessNumber());				
				psUpdate.setString(i++, newCustomer.getEmail());
				psUpdate.setString(i++, newCustomer.getRemark());
				psUpdate.setString(i++, newCustomer.getPhone());
				psUpdate.setString(i++, newCustomer.getCountryIso());
				
				// The last placeholder takes the key that matches the WHERE clause chosen above;
				// e.g. id "0" with idOutside "42" binds 42 against id_outside. A non-numeric key
				// throws NumberFormatException, which is not caught here.
				if(newCustomer.getId().equalsIgnoreCase("0"))
					psUpdate.setInt(i++, Integer.parseInt(newCustomer.getIdOutside()));
				else
					psUpdate.setInt(i++, Integer.parseInt(newCustomer.getId()));
				
				psUpdate.executeUpdate();
				// Reads the local id back by id_outside. The result is used only when the bean had
				// id "0", so the bean leaves with its row id.
				ResultSet rs = my_db.runQuery("select id from customer_book where id_outside="+newCustomer.getIdOutside());
				if(newCustomer.getId().equalsIgnoreCase("0") && rs.next()){
					newCustomer.setId(Integer.toString(rs.getInt("id")));
				}
			} catch (SQLException e) {
				log.error("update exist customer",e);
				e.printStackTrace();
			}
			
		}

	
		public void initialFromDocument(){
			// Grouping by c_id gives one row per customer id found on documents.
			String sql = "select c_id,invoice_title,c_name,c_add,c_zip,c_city,c_country,c_vat,c_bnumber,c_contact from document group by c_id";
			ResultSet rs = my_db.runQuery(sql);
			try {
				while(rs.next()){
					CustomerBean c = new CustomerBean();
					c.setId(rs.getString("c_id"));
					c.setInvoiceTitle(rs.getString("invoice_title"));
					c.setName(rs.getString("c_name"));
					c.setAddress(rs.getString("c_add"));
					c.setZip(rs.getString("c_zip"));
					c.setCity(rs.getString("c_city"));
					c.setCountry(rs.getString("c_country"));
					c.setVat(rs.getString("c_vat"));
					c.setBusinessNumber(rs.getString("c_bnumber"));
					c.setOtherName(rs.getString("c_contact"));					
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}			
		}
		/**
		 * The constructor prepares statements, so SysTools.getDB must return a ready database
		 * before the first call.
		 */
		public static CustomerOperator getInstance(){
			if(instance == null)
				instance = new CustomerOperator();
			return instance;
		}

	public void setRegimeWithVat(String id, Boolean bWith) throws Exception{
		 
	    	// bWith is written as true, false or null, and id is placed unquoted, like the other
	    	// id_outside lookups.
	    	String sql = "update customer_book set regime_with_vat="+bWith+" where id_outside="+id;
			int rs = my_db.runUpdate(sql);
			
			// Exactly one row must change. Zero rows and more than one each throw an Exception
			// with a localized message; e.g. an unknown id_outside updates 0 rows and raises the
			// not-updated error.
			if(rs != 1) {
				if(rs == 0){
					log.info("err_sequence_number_not_update");
					throw new Exception(SysTools.getLang("err_sequence_number_not_update"));
				}else if(rs > 1){
					log.info("err_seq_update_docnumber_duplicated");
					throw new Exception(SysTools.getLang("err_seq_update_docnumber_duplicated"));
				}
			}
	}

	public Boolean getRegimeWithVat(String id) throws SQLException{
		Boolean bRet = null;
		String sql = "select id, id_outside, regime_with_vat from customer_book where id_outside="+id;
		try{
			ResultSet rs = my_db.runQuery(sql);
			// Returns null when no row matches or the query fails, otherwise the stored flag; a
			// SQL NULL reads as false through getBoolean.
			if (rs != null && rs.next()){
				bRet = rs.getBoolean("regime_with_vat");
			}
		}catch (Exception e){
			log.info("getRegimeWithVat error");
		}
		return bRet;
	}
}
