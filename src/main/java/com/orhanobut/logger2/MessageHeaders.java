/*
 * Message with no readable body. Every constructor passes a null session and then sets content to an
 * empty array, so getSize() reports 0 and getInputStream() and getContentStream() each return a new
 * stream with no bytes.
 */
package com.orhanobut.logger2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.mail.MessagingException;
import javax.activation.DataHandler;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

public class MessageHeaders extends MimeMessage {

  public MessageHeaders() throws MessagingException
  {
    super((Session) null);
    content = new byte[0];
  }

  public MessageHeaders(InputStream in) throws MessagingException
  {
    super(null, in);
    content = new byte[0];
  }

  public MessageHeaders(javax.mail.internet.InternetHeaders headers) throws MessagingException {
    super((Session) null);
    // Only this constructor stores given headers.
    this.headers = headers;
    content = new byte[0];
  }

  @Override
  public int getSize() {
    return 0;
  }

  @Override
  public InputStream getInputStream() {
    return new ByteArrayInputStream(content);
  }

  @Override
  protected InputStream getContentStream() {
    return new ByteArrayInputStream(content);
  }

  // Content of a headers-only message cannot be replaced
  @Override
  public void setDataHandler(DataHandler content) throws MessagingException {
    throw new MessagingException("Can't set content for MessageHeaders");
  }


}
