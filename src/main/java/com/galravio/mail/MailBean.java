/*
 * Plain holder for one outgoing mail. getProperties turns the server host, port and validate flag
 * into JavaMail session properties. The account, addresses, subject and body are read through the
 * getters.
 */
package com.galravio.mail;

import java.util.Properties;

/**
 * 邮件信息: 服务器、账号、收发地址、主题和内容
 */
public class MailBean {
	private String mailServerHost;
	private String mailServerPort;
	/**
	 * Off by default, so mail.smtp.auth is "false" unless setValidate(true) is called.
	 */
	private boolean validate = false;
	private String userName;
	private String userPwd;
	private String fromAddress;
	private String toAddress;
	private String mailTheme;
	private String mailContent;

	/**
	 * JavaMail会话属性: 服务器地址、端口和是否身份认证
	 */
	public Properties getProperties() {
		// A new Properties object on each call, so setter changes show up in the next call.
		Properties properties = new Properties();
		// Properties rejects null values, so host and port must be set before this runs.
		properties.put("mail.smtp.host", mailServerHost);
		properties.put("mail.smtp.port", mailServerPort);
		// Stored as a string, like the port, so every entry can be read with getProperty.
		properties.put("mail.smtp.auth", validate ? "true" : "false");
		return properties;
	}

	public void setMailServerHost(String mailServerHost) {
		this.mailServerHost = mailServerHost;
	}

	public void setMailServerPort(String mailServerPort) {
		this.mailServerPort = mailServerPort;
	}

	public boolean isValidate() {
		return validate;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getMailTheme() {
		return mailTheme;
	}

	public void setMailTheme(String mailTheme) {
		this.mailTheme = mailTheme;
	}

	public String getMailContent() {
		return mailContent;
	}

	public void setMailContent(String mailContent) {
		this.mailContent = mailContent;
	}
}
