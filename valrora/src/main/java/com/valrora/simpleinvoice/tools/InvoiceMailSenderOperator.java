/*
 * Keeps one lazily created MailSender set up from application settings and passes send calls to
 * it. Host, port, auth, STARTTLS flag and user name come from SysTools settings when the instance
 * is first built. The password is decrypted from data/xml_status.data with the einv_salt_key
 * setting when that file exists; otherwise it comes from the sendmail_pwd setting. Settings that
 * change after the first getInstance call are not picked up.
 */
package com.valrora.simpleinvoice.tools;

import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.tools.MailSender;
import com.valrora.tools.EncryptTools;
import com.valrora.tools.FileTools;

import java.io.File;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

import org.apache.log4j.Logger;

public class InvoiceMailSenderOperator 
{
	MailSender ms;
	private Logger log = Logger.getLogger(getClass());
	private InvoiceMailSenderOperator()
	{		
		ms = new MailSender();
		ms.setSmtpHost( SysTools.getSetting("sendmail_smtp"));
		ms.setSmtpPort( SysTools.getSetting("sendmail_port"));
		ms.setSmtpAuth( SysTools.getSetting("sendmail_auth"));
		ms.setSmtpStartTLS( SysTools.getSetting("sendmail_starttls"));
		ms.setUserName( SysTools.getSetting("sendmail_username"));
		File encryptedFile = new File(SysTools.currentWorkingFolder + "/data/xml_status.data");
		if (encryptedFile.exists())
		{
			byte[] bytesRead = FileTools.readBytesFromFile(SysTools.currentWorkingFolder + "/data/xml_status.data");
			String key = SysTools.getSetting("einv_salt_key");
			String pwd = EncryptTools.getInstance(key).decrypt(bytesRead);
			ms.setPwd(pwd);
			pwd = "";
			pwd = null;
		}
		else
			ms.setPwd( SysTools.getSetting("sendmail_pwd"));
	}
	
	private static InvoiceMailSenderOperator instance;
    public static InvoiceMailSenderOperator getInstance()
    {
        // The first call builds the instance and reads all settings, and later calls return that
        // same object.
        if (instance == null) 
        {
            instance = new InvoiceMailSenderOperator();
        }
 
        return instance;
    }
    
    public void send(String receiver, String subject, String msgContent, String[] attachFiles) throws AddressException, MessagingException
    {
    	ms.sendMail(receiver, subject, msgContent, attachFiles);
    }

	public String getConfig() 
	{
		// Gives the port, host and STARTTLS setting, tab-separated and in that order; the user
		// name and password are left out.
		return ms.getSmtpPort()+"\t"+ ms.getSmtpHost()+"\t"+ms.getSmtpStartTLS();
	}
}
