/*
 * Message with no readable body. Every constructor passes a null session and then sets n to an
 * empty array, so a() reports 0 and b() and c() each return a new stream with no bytes.
 */
package com.orhanobut.logger2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.mail.MessagingException;
import javax.mail.h;
import javax.mail.internet.MimeMessage;

public class b_2 extends MimeMessage {

  public b_2() throws MessagingException
  {
    super((h) null);
    n = new byte[0];
  }

  public b_2(InputStream in) throws MessagingException
  {
    super(null, in);
    n = new byte[0];
  }

  public b_2(javax.mail.internet.e headers) throws MessagingException {
    super((h) null);
    // Only this constructor stores given headers, in p.
    p = headers;
    n = new byte[0];
  }

  @Override
  public int a() {
    return 0;
  }

  @Override
  public InputStream b() {
    return new ByteArrayInputStream(n);
  }

  @Override
  protected InputStream c() {
    return new ByteArrayInputStream(n);
  }

  // Content of a headers-only message cannot be replaced
  @Override
  public void a(javax.activation.b_2 content) throws MessagingException {
    throw new MessagingException("Can't set content for MessageHeaders");
  }


}
