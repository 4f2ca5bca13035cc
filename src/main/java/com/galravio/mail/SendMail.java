/*
 * Sends plain-text mail over SMTP with JavaMail, either a crash report built from saved log files
 * or a user feedback message. Both paths fill a MailBean with the same server, login and
 * addresses, and sendTextMail turns it into a MimeMessage and sends it, reporting the outcome as a
 * boolean. Transport.send blocks on network I/O. The constructor also installs a StrictMode policy
 * for the calling thread and one for the whole process.
 */
package com.galravio.mail;

import android.content.Context;
import android.os.StrictMode;

import com.caldatix.data.LogsFile;
import com.caldatix.data.UtilsBase;
import com.caldatix.util.LogSwitch;
import com.chad.library.R;

import java.util.Date;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 类名：SendMail<br>
 * 功能：发送邮件<br>
 * 注意事项：必须在子线程中才可用<p>
 * <hr/>
 */
public class SendMail {
	private final String TAG;
	private final Context context;

	public SendMail(Context context) {
		// ThreadPolicy is per thread, so these checks cover only the thread that constructs this
		// object.
		StrictMode.ThreadPolicy.Builder builder = new StrictMode.ThreadPolicy.Builder();
		builder.detectDiskReads();
		builder.detectDiskWrites();
		builder.detectNetwork();
		StrictMode.setThreadPolicy(builder.build());
		StrictMode.VmPolicy.Builder policy = new StrictMode.VmPolicy.Builder();
		policy.detectLeakedSqlLiteObjects();
		// The VM policy is process-wide: after this constructor runs, any leaked SQLite object
		// anywhere in the app is logged.
		policy.penaltyLog();
		StrictMode.setVmPolicy(policy.build());

		TAG = getClass().getSimpleName();
		this.context = context;
	}

	/**
	 * 功能描述：发送崩溃日志<br>
	 */
	public void sendException() {
		// A null result means no log text was found, and nothing is sent.
		MailBean mailBean = makeMail();// 生成邮件
		if (mailBean == null)
			LogSwitch.i(TAG, "没有错误日志发送!");
		else if (sendTextMail(mailBean)) {
			// The log files are removed only after a successful send, so a failed send keeps them
			// for the next call.
			new LogsFile(context).deleteLogs();// 删除文件
			LogSwitch.i(TAG, "已删除错误日志文件!");
		} else {
			LogSwitch.i(TAG, "错误日志发送失败!");
		}
	}

	/**
	 * 功能描述：发送反馈<br>
	 */
	public boolean sendFeedback(String content, String account) {
		MailBean mailBean = new MailBean();
		// 设置邮件服务
		mailBean.setMailServerHost("smtp.163.com");
		mailBean.setMailServerPort("25");
		// A true value makes sendTextMail attach a VerifyAccount with the account and password set
		// here.
		mailBean.setValidate(true);
		mailBean.setToAddress("feedback@mail.example");// 收件人邮箱
		mailBean.setUserName("mail_user");// 发送人的账号
		mailBean.setUserPwd("YOUR_MAIL_PASSWORD");// 发送人的密码
		mailBean.setFromAddress("sender@mail.example");// 所属系统邮箱
		// 设置邮件主题
		String app = context.getResources().getString(R.string.app_name);
		// With an app name "X" and a version code 12, the subject reads "建议反馈-X(V12)".
		mailBean.setMailTheme("建议反馈-" + app + "(V" + new UtilsBase().getVertionCode(context) + ")");
		// 设置邮件内容
		mailBean.setMailContent("\n联系方式:" + account + "\n反馈内容:" + content);
		return sendTextMail(mailBean);
	}

	// 生成邮件
	private MailBean makeMail() {
		MailBean mailBean = new MailBean();
		// 邮件服务
		mailBean.setMailServerHost("smtp.163.com");// 邮件服务地址@163.com
		mailBean.setMailServerPort("25");// 服务器端口25
		mailBean.setValidate(true);// 是否要求身份认证
		// 邮件主题标题字段
		mailBean.setToAddress("feedback@mail.example");// 收件人邮箱
		mailBean.setUserName("mail_user");// 发送人的账号
		mailBean.setUserPwd("YOUR_MAIL_PASSWORD");// 发送人的密码
		mailBean.setFromAddress("sender@mail.example");// 所属系统邮箱
		// 设置邮件主题
		String app = context.getResources().getString(R.string.app_name);
		mailBean.setMailTheme("Exception_Android_" + app);
		// 获取错误日志内容
		String message = new LogsFile(context).readLogs();
		// readLogs returning null ends the method early, before any content is built, and
		// sendException treats that as having no logs.
		if (message == null) {
			return null;
		} else {
			StringBuilder sb = new StringBuilder();
			// Device information goes first, so the log text follows it in the mail body.
			sb.append(new UtilsBase().getLocalInfo(context));// 手机信息
			sb.append(message);// 日志错误信息
			mailBean.setMailContent(sb.toString());// 内容
			return mailBean;
		}
	}

	// 发送邮件
	private boolean sendTextMail(MailBean mailBean) {
		Authenticator authentication = null;
		// Without validation the session gets a null authenticator and no login is supplied.
		if (mailBean.isValidate()) {
			authentication = new VerifyAccount(mailBean.getUserName(), mailBean.getUserPwd());
		}
		// getDefaultInstance builds the shared default Session on its first call and returns that
		// same Session afterwards, so properties passed on later calls do not replace the first
		// ones.
		Session sendMailSession = Session.getDefaultInstance(mailBean.getProperties(), authentication);
		try {
			Message mailMessage = new MimeMessage(sendMailSession);
			InternetAddress from = new InternetAddress(mailBean.getFromAddress());// 发件人
			mailMessage.setFrom(from);
			InternetAddress to = new InternetAddress(mailBean.getToAddress());// 收件人
			mailMessage.setRecipient(Message.RecipientType.TO, to);
			mailMessage.setSubject(mailBean.getMailTheme());// 主题
			mailMessage.setSentDate(new Date());// 发送时间
			mailMessage.setText(mailBean.getMailContent());// 内容
			Transport.send(mailMessage);// 发送
		} catch (Exception e) {
			LogSwitch.e(TAG, "sendTextMail", e);
			return false;
		}
		return true;
	}

	// 登陆验证
	private class VerifyAccount extends Authenticator {
		private String userName = null;
		private String userPwd = null;

		private VerifyAccount(String userName, String userPwd) {
			this.userName = userName;
			this.userPwd = userPwd;
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			// The session calls this while sending to get the stored account and password.
			return new PasswordAuthentication(userName, userPwd);
		}
	}
}
