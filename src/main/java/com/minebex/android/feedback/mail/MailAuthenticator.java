/*
 * Gives the mail session a fixed user name and password whenever the SMTP server asks for a login.
 */
package com.minebex.android.feedback.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * 登录邮件发送服务器的用户名和密码
 */
public class MailAuthenticator extends Authenticator {
    /**
     * Both stay null when the no-argument constructor is used, and the login then passes null
     * values.
     */
    String username;
    String password;

    public MailAuthenticator() {
    }

    /**
     * userName和password用于登录smtp邮件发件服务器
     * @param userName 发件邮箱账号
     * @param password 例如 授权码
     */
    public MailAuthenticator(String userName, String password) {
        this.username = userName;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // A new PasswordAuthentication is built from the current field values on each request.
        return new PasswordAuthentication(username, password);
    }
}
