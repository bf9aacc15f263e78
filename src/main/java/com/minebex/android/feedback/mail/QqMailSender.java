package com.minebex.android.feedback.mail;

import java.io.File;

/**
 * 使用QQ邮箱smtp服务器发送邮件
 */
public class QqMailSender {

    private static final String SMTP_HOST = "smtp.qq.com";
    private static final String SMTP_PORT = "587";
    private static final String SENDER_ADDRESS = "feedback@mail.example";
    private static final String SENDER_AUTH_CODE = "YOUR_SMTP_AUTH_CODE";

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
        config.setHost(SMTP_HOST);
        config.setPort(SMTP_PORT);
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
