/*
 * Holds everything one email needs: server host and port, login, sender, one recipient, subject,
 * body and attachment paths. toProperties turns the server settings into the Properties that a
 * javax.mail Session is built from. The other fields are read through getters when MailSender
 * assembles the message.
 */
package com.minebex.android.feedback.mail;

import java.util.Properties;

/**
 * 邮件发送参数配置
 * 使用其他邮箱需要获取对应邮箱支持的Smtp服务的域名（如smtp.qq.com）和端口号（如587）
 */

public class MailConfig {
    //发送邮件的服务器地址
    private String host;
    //邮件服务器端口
    private String port;
    //发件人的邮箱
    private String fromAddress;
    //登录邮件发送服务器的密码
    private String password;
    //username表示登录邮件发送服务器的用户名，toAddress表示收件人的邮箱
    private String username;
    /**
     * A single recipient address; MailSender turns it into the only TO recipient of the message.
     */
    private String toAddress;

    //标题
    private String subject;
    //内容
    private String body;
    //附件
    private String[] attachments;

    /**
     * Authentication is always switched on and socket fallback is off. Properties is a Hashtable,
     * so put throws NullPointerException if host or port has not been set first.
     */
    public Properties toProperties() {
        Properties p = new Properties();
        p.put("mail.smtp.port", port);
        p.put("mail.smtp.host", host);
        p.put("mail.smtp.auth", "true");
        p.put("mail.transport.protocol", "smtp");
        p.put("mail.smtp.socketFactory.fallback", "false");
        return p;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String[] getAttachments() {
        return attachments;
    }

    public void setAttachments(String[] attachments) {
        this.attachments = attachments;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
