/*
 * Builds and sends one email from a MailConfig through javax.mail. createMessage opens a session
 * from the config's properties and login, then sets sender, recipient, subject and date; it
 * returns null on a message error, and each send method then returns false. The send methods
 * differ only in the body: plain text, a single HTML part, or an HTML part followed by a file
 * attachment. Transport.send blocks until the server answers; every send method prints and
 * swallows mail exceptions and reports the outcome as a boolean.
 */
package com.minebex.android.feedback.mail;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * 邮件发送方式复杂，这里总结封装一下
 * 支持发送文本、HTML、带附件的复合邮件
 */

public class MailSender {

    /**
     * 默认的纯文本邮件
     */
    public boolean sendText(MailConfig config) {
        // Null means a sender or recipient address could not be built, so nothing is sent.
        Message mailMessage = createMessage(config);
        if (mailMessage == null) {
            return false;
        }
        try {
            // setText makes this the only body, sent as text/plain.
            mailMessage.setText(config.getBody());
            Transport.send(mailMessage);
            return true;
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 发送html样式的邮件
     */
    public static boolean sendHtml(MailConfig config) {
        Message mailMessage = createMessage(config);
        if (mailMessage == null) {
            return false;
        }
        try {
            MimeMultipart multiBody = new MimeMultipart();
            // The multipart holds just one part, labelled text/html with UTF-8, so the body string
            // is read as HTML.
            multiBody.addBodyPart(createTextPart(config.getBody()));
            //放入邮件内容
            mailMessage.setContent(multiBody);
            Transport.send(mailMessage);
            return true;
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 将文件以附件的形式发送
     */
    public static boolean sendWithAttachment(MailConfig config, File file) {
        Message mailMessage = createMessage(config);
        if (mailMessage == null) {
            return false;
        }
        try {
            MimeMultipart multipart = new MimeMultipart();
            // Parts go out in the order added: the HTML text first, then the file.
            multipart.addBodyPart(createTextPart(config.getBody()));
            multipart.addBodyPart(createFilePart(file));
            //放入邮件内容
            mailMessage.setContent(multipart);
            Transport.send(mailMessage);
            return true;
        } catch (MessagingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 发送多个带附件的内容
     */
    public boolean sendMultipart(MailConfig config, File file) {
        Message mailMessage = createMessage(config);
        if (mailMessage == null) {
            return false;
        }
        try {
            MimeMultipart multipart = new MimeMultipart();
            MimeBodyPart bodyPart = createTextPart(config.getBody());
            multipart.addBodyPart(bodyPart);
            MimeBodyPart filePart = createFilePart(file);
            multipart.addBodyPart(filePart);
            mailMessage.setContent(multipart);
            // saveChanges updates the message headers to match the multipart content before it is
            // sent.
            mailMessage.saveChanges();
            Transport.send(mailMessage);
            return true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (AddressException e) {
            e.printStackTrace();
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static MimeBodyPart createTextPart(String text) throws MessagingException {
        //创建邮件正文部分
        MimeBodyPart bodyPart = new MimeBodyPart();
        //生成邮件内容
        bodyPart.setContent(text, "text/html;charset=UTF-8");
        return bodyPart;
    }

    private static MimeBodyPart createFilePart(File file) throws MessagingException, UnsupportedEncodingException {
        //生成附件部分
        MimeBodyPart bodyPart = new MimeBodyPart();
        // The file is read only when the message is written out during sending, so it must still
        // exist until Transport.send returns.
        FileDataSource source = new FileDataSource(file);
        DataHandler dataHandler = new DataHandler(source);
        //添加附件的内容
        bodyPart.setDataHandler(dataHandler);
        // The name is the file's own name without its directory; encodeText leaves plain ASCII
        // names unchanged and encodes other characters for the header.
        String encodeFileName = MimeUtility.encodeText(dataHandler.getName());
        //设置附件的文件名（需要编码）
        bodyPart.setFileName(encodeFileName);
        return bodyPart;
    }

    private static Message createMessage(MailConfig config) {
        //创建验证信息
        Session properties = Session.getInstance(config.toProperties(), new MailAuthenticator(config.getUsername(), config.getPassword()));
        try {
            Message mailMessage = new MimeMessage(properties);
            //设置发送和接收地址
            Address from = new InternetAddress(config.getFromAddress());
            mailMessage.setFrom(from);
            Address to = new InternetAddress(config.getToAddress());
            mailMessage.setRecipient(Message.RecipientType.TO, to);
            //设置标题
            mailMessage.setSubject(config.getSubject());
            //设置发送的日期
            mailMessage.setSentDate(new Date());
            return mailMessage;
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return null;
    }

}
