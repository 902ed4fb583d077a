/*
 * Checks address syntax with JavaMail and passes a mail with attachments to
 * InvoiceMailSenderOperator, which takes the attachments as file paths.
 */
package com.valrora.tools;

import com.valrora.simpleinvoice.tools.InvoiceMailSenderOperator;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Mail helpers; mails go out through the SMTP account of the sendmail_* settings (InvoiceMailSenderOperator / MailSender).
 */
public class MailTool {

	public static boolean validateEmailAddress(String email) {
		try {
			// Both the constructor and validate throw AddressException on a malformed address;
			// either way the method answers false.
			new InternetAddress(email).validate();
			return true;
		} catch (AddressException e) {
			return false;
		}
	}

	public static void sendEmail(String to, String subject, String body, List<File> attachments) throws MessagingException, IOException, GeneralSecurityException {
		// Paths keep the list order; an empty list gives an empty array.
		String[] paths = new String[attachments.size()];
		for (int i = 0; i < paths.length; i++) {
			paths[i] = attachments.get(i).getPath();
		}
		InvoiceMailSenderOperator.getInstance().send(to, subject, body, paths);
	}
}
