/*
 * Builds and sends one SMTP message from the connection settings held in the fields. Every setting
 * must be set before sendMail, since each goes straight into a Properties object, and a null value
 * there makes put throw NullPointerException. The text body is the first part, followed by one
 * part per attachment path. The From address is the same userName used to log in. Address parsing
 * and sending failures surface as the declared messaging exceptions.
 */
package com.valrora.mobilecommande.tools;

import java.io.File;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends a mail with attachments through an SMTP server; the sender is the SMTP user name.
 */
public class MailSender {

	private String smtpHost;
	private String smtpPort;
	private String smtpAuth;
	private String smtpStartTLS;
	private String userName;
	private String pwd;

	public void sendMail(String to, String subject, String body, String[] attachPaths) throws AddressException, MessagingException {
		Properties props = new Properties();
		props.put("mail.smtp.host", smtpHost);
		props.put("mail.smtp.port", smtpPort);
		props.put("mail.smtp.auth", smtpAuth);
		props.put("mail.smtp.starttls.enable", smtpStartTLS);
		// 465 is SMTP over SSL from the first byte
		props.put("mail.smtp.ssl.enable", String.valueOf("465".equals(smtpPort)));
		// Supplies userName and pwd when the connection asks for them; JavaMail only asks when
		// mail.smtp.auth is "true".
		Session session = Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(userName, pwd);
			}
		});

		MimeMessage msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(userName));
		// parse accepts a comma-separated list, so "a@x, b@y" gives two TO addresses.
		msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		msg.setSubject(subject, "UTF-8");

		Multipart multipart = new MimeMultipart();
		MimeBodyPart textPart = new MimeBodyPart();
		textPart.setText(body, "UTF-8");
		multipart.addBodyPart(textPart);
		// A null attachPaths sends the body alone; a missing file fails only when Transport.send
		// reads it.
		if (attachPaths != null) {
			for (String path : attachPaths) {
				MimeBodyPart filePart = new MimeBodyPart();
				filePart.setDataHandler(new DataHandler(new FileDataSource(path)));
				// Only the last path element is shown to the recipient, e.g. "/work/tmp/qr_1.png"
				// attaches as "qr_1.png".
				filePart.setFileName(new File(path).getName());
				multipart.addBodyPart(filePart);
			}
		}
		msg.setContent(multipart);
		Transport.send(msg);
	}

	public String getSmtpHost() {
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public String getSmtpPort() {
		return smtpPort;
	}

	public void setSmtpPort(String smtpPort) {
		this.smtpPort = smtpPort;
	}

	public void setSmtpAuth(String smtpAuth) {
		this.smtpAuth = smtpAuth;
	}

	public String getSmtpStartTLS() {
		return smtpStartTLS;
	}

	public void setSmtpStartTLS(String smtpStartTLS) {
		this.smtpStartTLS = smtpStartTLS;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
