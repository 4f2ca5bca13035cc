package com.ln.datangwulian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.caldatix.data.CrashCollector;
import com.caldatix.data.LogsFile;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Crash logs: an uncaught exception goes to the log through CrashCollector, and the next start mails
 * it to smtp.163.com:25 (127.0.0.1 through stubs/hosts, received by GreenMail) with the account the
 * app logs in with, then deletes it; a failed send keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class CrashLogTest {

    @Test
    public void aCrashIsMailedAtTheNextStartAndKeptWhileTheMailFails() throws Exception {
        Stand.server();
        Context app = RuntimeEnvironment.getApplication();
        // A process starts with only the app's own handler chain; earlier tests of this JVM ran
        // TSApplication.onCreate before, which would chain the collector to itself.
        Thread.setDefaultUncaughtExceptionHandler(null);
        CrashCollector.getInstance().init(app, true);
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash for the log");
        });
        crashing.start();
        crashing.join();
        String log = new LogsFile(app).readLogs();
        assertTrue(log, log.contains("java.lang.IllegalStateException: crash for the log"));
        assertTrue(log.indexOf("软件包名:com.ln.datangwulian") < log.indexOf("IllegalStateException"));

        // no mail server: the send fails and the log stays
        Stand.open(Stand.launcher());
        Stand.until(() -> ShadowLog.getLogsForTag("SendMail").stream().anyMatch(l -> l.msg.contains("错误日志发送失败")));
        assertEquals(log, new LogsFile(app).readLogs());

        GreenMail smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.setUser("sender@mail.example", "mail_user", "YOUR_MAIL_PASSWORD");
        smtp.start();
        try {
            Activity splash = Stand.open(Stand.launcher());
            assertTrue(smtp.waitForIncomingEmail(15000, 1));
            Stand.until(() -> new LogsFile(app).readLogs() == null);
            MimeMessage mail = smtp.getReceivedMessages()[0];
            assertEquals("feedback@mail.example", mail.getAllRecipients()[0].toString());
            assertEquals("sender@mail.example", mail.getFrom()[0].toString());
            assertEquals("Exception_Android_车辆监控", mail.getSubject());
            // read undecoded by content handlers: the app's javax.mail registers its own for text/plain
            String body = new String(MimeUtility.decode(mail.getRawInputStream(), mail.getEncoding()).readAllBytes(),
                    new ContentType(mail.getContentType()).getParameter("charset")).replace("\r\n", "\n").stripTrailing();
            // the device info first, then the log
            assertTrue(body, body.endsWith(log.stripTrailing()));
            String head = body.substring(0, body.length() - log.stripTrailing().length());
            assertTrue(head, head.contains("软件包名:com.ln.datangwulian") && head.contains("系统版本:"));

            // the login screen's own send finds nothing left to mail
            Stand.later(3000);
            Stand.next(splash);
            Stand.until(() -> ShadowLog.getLogsForTag("SendMail").stream().anyMatch(l -> l.msg.contains("没有错误日志发送")));
            assertEquals(1, smtp.getReceivedMessages().length);
            assertNull(new LogsFile(app).readLogs());
        } finally {
            smtp.stop();
        }
    }
}
