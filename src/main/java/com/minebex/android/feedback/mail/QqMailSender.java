/*
 * Sends mail through a configurable SMTP server using a fixed sender account. Each public method
 * builds a MailConfig from the current static host and port, the built-in sender address and
 * credential, and the caller's recipient, subject and body, then passes it to a new MailSender.
 * setServer changes the host and port for every later send, because those values are static fields
 * shared by all callers.
 */
package com.minebex.android.feedback.mail;

import java.io.File;

/**
 * 使用QQ邮箱smtp服务器发送邮件
 */
public class QqMailSender {

    /**
     * Default host and port, used until setServer is called.
     */
    private static final String SMTP_HOST = "smtp.qq.com";
    private static final String SMTP_PORT = "587";
    /**
     * The SMTP server mail goes to; setServer points it elsewhere, such as a server on this machine.
     */
    private static String smtpHost = SMTP_HOST;
    /**
     * Read again by buildConfig on every send, so a setServer call affects only mails built after
     * it.
     */
    private static String smtpPort = SMTP_PORT;
    private static final String SENDER_ADDRESS = "feedback@mail.example";
    /**
     * Passed as the SMTP login password, with SENDER_ADDRESS as the user name.
     */
    private static final String SENDER_AUTH_CODE = "YOUR_SMTP_AUTH_CODE";

    /**
     * Values are not checked; a null host or port makes toProperties throw on the next send.
     */
    public static void setServer(String host, String port) {
        smtpHost = host;
        smtpPort = port;
    }

    /**
     * Sends the text as an HTML part with the file attached, blocking until done; returns false on
     * any mail error.
     */
    public static boolean sendMultipartMail(File attachment, String receiver, String title, String text) {
        MailConfig config = buildConfig(receiver, title, text);
        MailSender sender = new MailSender();
        return sender.sendMultipart(config, attachment);
    }

    public static boolean sendHtmlMail(String receiver, String title, String html) {
        MailConfig config = buildConfig(receiver, title, html);
        MailSender sender = new MailSender();
        return sender.sendHtml(config);
    }

    public static boolean sendTextMail(String receiver, String title, String text) {
        MailConfig config = buildConfig(receiver, title, text);
        MailSender sender = new MailSender();
        return sender.sendText(config);
    }

    public static boolean sendAttachmentMail(File attachment, String receiver, String title, String text) {
        MailConfig config = buildConfig(receiver, title, text);
        MailSender sender = new MailSender();
        return sender.sendWithAttachment(config, attachment);
    }

    private static MailConfig buildConfig(String receiver, String title, String text) {
        MailConfig config = new MailConfig();
        //支持qq smtp服务器发送邮件
        config.setHost(smtpHost);
        config.setPort(smtpPort);
        //用户名和授权码
        config.setUsername(SENDER_ADDRESS);
        config.setPassword(SENDER_AUTH_CODE);
        //发送地址
        config.setFromAddress(SENDER_ADDRESS);
        //接收地址
        config.setToAddress(receiver);
        //邮件标题
        config.setSubject(title);
        //邮件正文
        config.setBody(text);
        return config;
    }
}
