/*
 * Parses a message channel response stanza into an XmppResponseIQ for Smack. The opening element's
 * first attribute becomes the code, and each text node is Base64-decoded and gunzipped into the
 * text. Parsing stops at the end tag at the starting depth and logs the elapsed milliseconds.
 */
package com.valsaro.minebex.msgchannel.parser;

import android.util.Log;

import com.valsaro.minebex.msgchannel.http.XmppResponseIQ;
import com.valsaro.minebex.utils.Base64Utils;
import com.valsaro.minebex.utils.GzipUtils;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MsgChannelIQProvider extends IQProvider {

    @Override
    public Element parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        return parseIQ(parser, initialDepth);
    }

    /**
     * 解析结果由XmppResponseIQ接收，包括text的解码
     */
    public XmppResponseIQ parseIQ(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        XmppResponseIQ response;
        long startTime = System.nanoTime();
        response = new XmppResponseIQ();
        int count = parser.getAttributeCount();
        if (count > 0) {
            // Only attribute index 0 is read, whatever its name, so the code must be the element's
            // first attribute.
            response.setCode(parser.getAttributeValue(0));
        }
        while (true) {
            int eventType = parser.next();
            switch (eventType) {
                case XmlPullParser.END_TAG:
                    // Nested elements close at a greater depth, so only the closing tag of the
                    // element where parsing began ends the loop. For <msgchannel
                    // code="200">payload</msgchannel> this returns code 200 and the decoded text
                    // of payload.
                    if (parser.getDepth() == initialDepth) {
                        // Integer division truncates to whole milliseconds, so 3,500,000 ns logs
                        // as 3.
                        Log.d("IMTime Format", "xml parsetime:" + (System.nanoTime() - startTime) / 1000000L);
                        return response;
                    }
                    break;
                case XmlPullParser.TEXT:
                    String text = parser.getText();
                    if (text != null) {
                        // Each text node replaces the previous text, so when there are several
                        // text nodes only the last one is kept.
                        response.setText(GzipUtils.decompress(Base64Utils.decode(text)));
                    }
                    break;
            }
        }
    }

}
