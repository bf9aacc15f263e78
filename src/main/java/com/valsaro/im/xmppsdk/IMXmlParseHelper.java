/*
 * Conversions between the chat's XML and objects: a stored stanza back to a Smack Message, a
 * headline's JSON body to a Headline, a ChatMessage to the line a conversation list shows, and the
 * Base64 of gzip text that the message channel carries back to text.
 */
package com.valsaro.im.xmppsdk;

import android.util.Base64;

import com.valsaro.im.xmppsdk.bean.ChatMessage;
import com.valsaro.im.xmppsdk.bean.Headline;
import com.valsaro.im.xmppsdk.util.IMUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.util.PacketParserUtils;

public class IMXmlParseHelper {

    public static Message parseXmlToMessage(String xml) {
        try {
            Stanza stanza = PacketParserUtils.parseStanza(xml);
            return stanza instanceof Message ? (Message) stanza : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static Headline parseHeadline(Message message) {
        if (message == null || message.getType() != Message.Type.headline || message.getBody() == null) {
            return null;
        }
        try {
            return IMUtils.getGson().fromJson(message.getBody(), Headline.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMessageStr(ChatMessage message) {
        if (message == null) {
            return "";
        }
        if (message.getMsgType() == ChatMessage.TYPE_IMAGE) {
            return "[图片]";
        }
        return message.getBody() == null ? "" : message.getBody();
    }

    public static String txtDecode(String encoded) {
        if (encoded == null) {
            return null;
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.DEFAULT)));
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
