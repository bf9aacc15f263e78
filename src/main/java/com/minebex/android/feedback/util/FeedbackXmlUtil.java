/*
 * Fetches XML lists of projects, memberships and trackers over HTTP and turns them into key/value
 * model objects, reads a token from an XML stream, and builds an issue XML document as a string.
 * Each fetch method formats a URL from a string resource, opens it through openStream, moves a
 * pull parser onto the root element and hands it to a parse method that walks the root's children
 * until the root's end tag. Per-item parsers consume events up to their own element's end tag, and
 * readText and skipElement leave the parser on an end tag, so each loop's next() call reaches the
 * following sibling. Checked I/O and parse failures are printed and reach callers as null, and
 * every stream is closed in a finally block.
 */
package com.minebex.android.feedback.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.minebex.android.feedback.R;
import com.minebex.android.feedback.model.KeyValueEntry;
import com.minebex.android.feedback.model.KeyValueRecord;
import com.minebex.android.feedback.model.KeyValuePair;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stateless helper with only static members, so methods can be called from anywhere without an
 * instance.
 */
public class FeedbackXmlUtil {

    /**
     * Used both as the pull parser's input encoding and as the Accept-Charset request header.
     */
    public static final String CHARSET = "utf-8";
    /**
     * Passed to setConnectTimeout, so opening a connection gives up after 4 seconds.
     */
    public static final int CONNECT_TIMEOUT_MS = 4000;
    /**
     * Passed to setReadTimeout, so a stalled response fails after 10 seconds of no data.
     */
    public static final int READ_TIMEOUT_MS = 10000;

    /**
     * The one status that openStream turns into a toast and a null stream; other error codes fail
     * later in getInputStream.
     */
    private static final int HTTP_FORBIDDEN = 403;

    /**
     * Zero-capacity list returned by fetchMemberships when the server reports no members, so
     * callers get this same shared instance each time.
     */
    public static final ArrayList<KeyValueEntry> EMPTY_MEMBERS = new ArrayList<KeyValueEntry>(0);

    /**
     * Returns null when the stream can't be opened or parsing throws; otherwise returns a list
     * that may be empty.
     */
    public static ArrayList<KeyValueRecord> fetchProjects(String userToken, Context context) {
        InputStream is = null;
        XmlPullParser parser;
        // The user token is substituted into the resource's format placeholder to form the request
        // URL.
        String url = context.getString(R.string.all_project_url, userToken);
        ArrayList<KeyValueRecord> projects = null;
        try {
            is = openStream(url, context);
            // A null stream means openStream already failed, so projects stays null instead of
            // becoming an empty list.
            if (is != null) {
                parser = Xml.newPullParser();
                parser.setInput(is, CHARSET);
                // Moves to the root start tag, so parseProjects' loop stops at the root's matching
                // end tag.
                parser.nextTag();
                projects = parseProjects(parser);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
        }
        return projects;
    }

    /**
     * Returns null on a failed connection or parse error, the shared EMPTY_MEMBERS when the count
     * attribute is "0", and otherwise the parsed list.
     */
    public static ArrayList<KeyValueEntry> fetchMemberships(String userToken, String deviceSign, Context context) {
        String url = context.getString(R.string.project_membership_url, userToken, deviceSign);
        XmlPullParser parser;
        InputStream is = null;
        ArrayList<KeyValueEntry> memberships = null;
        is = openStream(url, context);
        // Returns before the try block, so there is no stream to close on this path.
        if (is == null) {
            return null;
        }
        parser = Xml.newPullParser();
        try {
            parser.setInput(is, CHARSET);
            parser.nextTag();
            // Read from the root element right after nextTag; a missing attribute gives null.
            String total = parser.getAttributeValue(null, "total_count");
            // Only the exact string "0" skips parsing; a null or any other count parses the
            // children, so a missing attribute still yields a list.
            if (!"0".equals(total)) {
                memberships = parseMemberships(parser);
            } else {
                memberships = EMPTY_MEMBERS;
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
        }

        return memberships;
    }

    /**
     * Takes ownership of the stream: it is closed in the finally block even though the caller
     * opened it.
     */
    public static String parseToken(InputStream is) {
        if ( is == null) {
            return null;
        }
        XmlPullParser parser = Xml.newPullParser();
        String token = null;
        try {
            parser.setInput(is, CHARSET);
            // Positions the parser on the root start tag.
            parser.nextTag();
            // Advances exactly one event, so the token is found only when a token element directly
            // follows the root start tag; any text or whitespace before it is reported first and
            // the result stays null.
            parser.next();
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if ("token".equals(tag)) {
                    token = readText(parser);
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
        }

        return token;
    }

    /**
     * Same flow as fetchMemberships without a count check: null on a failed connection or parse
     * error, else the list from parseTrackers.
     */
    public static ArrayList<KeyValuePair> fetchTrackers(String projectId, Context context) {
        String url = context.getString(R.string.project_tracker_url, projectId);
        XmlPullParser parser = null;
        InputStream is = null;
        ArrayList<KeyValuePair> trackers = null;

        is = openStream(url, context);
        if ( is == null) {
            return null;
        }
        parser = Xml.newPullParser();
        try {
            parser.setInput(is, CHARSET);
            // Puts the parser on the root start tag so parseTrackers iterates over its children.
            parser.nextTag();
            trackers = parseTrackers(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
        }

        return trackers;
    }

    /**
     * Parses every child start tag as a tracker regardless of its name, dropping children that
     * parseTracker rejects.
     */
    private static ArrayList<KeyValuePair> parseTrackers(XmlPullParser parser) throws IOException, XmlPullParserException {
        ArrayList<KeyValuePair> trackers = new ArrayList<KeyValuePair>();
        // Stops at the root's end tag because each child is consumed through its own end tag by
        // parseTracker.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            KeyValuePair tracker = parseTracker(parser);
            if ( tracker != null ) {
                trackers.add(tracker);
            }
        }
        return trackers;
    }

    /**
     * Reads the child elements of one tracker, skipping unknown ones, until this tracker's end
     * tag.
     */
    private static KeyValuePair parseTracker(XmlPullParser parser) throws IOException, XmlPullParserException {
        String value = null;
        String key = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if ("".equals(tag)) {
                value = readText(parser);
            } else if ("name".equals(tag)) {
                key = readText(parser);
            } else {
                skipElement(parser);
            }
        }
        // Rejects a tracker when either field is null or empty, so callers never get a pair with a
        // missing part.
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) {
            return null;
        }
        // The constructor takes value first and key second, the reverse of the name-then-id
        // reading order.
        return new KeyValuePair(value, key);
    }

    /**
     * Parses only children named project and skips any others whole.
     */
    private static ArrayList<KeyValueRecord> parseProjects(XmlPullParser parser) throws IOException, XmlPullParserException {
        ArrayList<KeyValueRecord> projects = new ArrayList<KeyValueRecord>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if ("project".equals(tag)) {
                // Added without any check, unlike trackers and memberships, so a project whose
                // name element is absent carries a null field.
                final KeyValueRecord project = parseProject(parser);
                projects.add(project);
            } else {
                skipElement(parser);
            }
        }
        return projects;
    }

    /**
     * Collects one entry per membership child, skipping other children and memberships that
     * parseMember rejects.
     */
    private static ArrayList<KeyValueEntry> parseMemberships(XmlPullParser parser) throws IOException, XmlPullParserException {
        ArrayList<KeyValueEntry> memberships = new ArrayList<KeyValueEntry>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if ("membership".equals(tag)) {
                // A null result means the membership had no usable user, so it is left out of the
                // list.
                final KeyValueEntry kv = parseMember(parser);
                if (kv != null) {
                    memberships.add(kv);
                }
            } else {
                skipElement(parser);
            }
        }
        return memberships;
    }

    /**
     * Walks one project's children up to its end tag; name is read with readText and unknown
     * elements are skipped.
     */
    private static KeyValueRecord parseProject(XmlPullParser parser) throws IOException, XmlPullParserException {
        String value = null;
        String key = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if ("".equals(tag)) {
                value = readText(parser);
            } else if ("name".equals(tag)) {
                key = readText(parser);
            } else {
                skipElement(parser);
            }
        }
        // Fields still null when their elements were absent are passed straight to the record.
        return new KeyValueRecord(value, key);
    }

    /**
     * Takes the entry from the attributes of a user child rather than from element text.
     */
    private static KeyValueEntry parseMember(XmlPullParser parser) throws IOException, XmlPullParserException {
        String value = null;
        String key = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if ("user".equals(tag)) {
                // getAttributeValue with a null namespace matches the attribute by local name
                // only.
                value = parser.getAttributeValue(null, "");
                key = parser.getAttributeValue(null, "name");
                // Expects user to have no child elements, so nextTag lands on the user end tag and
                // the loop continues past it.
                parser.nextTag();
            } else {
                skipElement(parser);
            }
        }
        // Returns null unless both attributes are present and non-empty.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return null;
        }
        return new KeyValueEntry(value, key);
    }

    /**
     * Returns an element's text and leaves the parser on that element's end tag; for an empty
     * element like name with no text, next() is already that end tag and the result is "".
     */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // Moves from the text to the element's end tag so the caller's next() reaches the
            // following sibling.
            parser.nextTag();
        }
        return result;
    }

    /**
     * Consumes a whole element, including nested ones, leaving the parser on its end tag.
     */
    private static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Callers must be on a start tag, otherwise the depth count below would not match any
        // element.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts open elements: for <a><b/></a> starting at a, b's start makes 2, b's end 1 and
        // a's end 0, so the loop stops on a's end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;

            }
        }
    }

    /**
     * A null argument is a no-op, and a failure on close is printed instead of thrown so finally
     * blocks never raise.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null on a malformed URL, a connection failure, a 403 response or any I/O error while
     * reading the response; the caller owns and must close a returned stream.
     */
    private static InputStream openStream(String urlString, Context context) {
        InputStream is = null;
        HttpURLConnection connection = null;
        URL url = null;
        try {
            url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both exceptions above leave connection null, which is the signal that no request can be
        // made.
        if (connection == null) {
            return null;
        }
        // Timeouts and headers must be set before getResponseCode, which sends the request.
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        connection.setRequestProperty("Accept-Charset", CHARSET);
        try {
            // Sends the request and waits for the status line.
            int code = connection.getResponseCode();
            if ( code == HTTP_FORBIDDEN) {
                FeedbackUtil.showToast(context, "");
                return null;
            }
            is = connection.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * Builds an issue document from the arguments and returns it serialized, or null if the XML
     * parser or transformer can't be set up or the transform fails; handler must be non-null
     * because its key is read.
     */
    public static String buildIssueXml(String token, String title, String detail,
                                 String projectId, String trackerId, final KeyValueEntry handler) {
        final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            final Document document = documentBuilder.newDocument();
            final Element root = document.createElement("issue");
            document.appendChild(root);
            final Element pid = document.createElement("project_id");
            Text nd = document.createTextNode(projectId);
            pid.appendChild(nd);
            root.appendChild(pid);

            final Element tid = document.createElement("tracker_id");
            nd = document.createTextNode(trackerId);
            tid.appendChild(nd);
            root.appendChild(tid);

            final Element sid = document.createElement("status_id");
            // The status is always the fixed value "1", whatever the caller passes.
            nd = document.createTextNode("1");
            sid.appendChild(nd);
            root.appendChild(sid);

            final Element assignedTo = document.createElement("assigned_to_id");
            // The handler's key becomes the assignee id.
            nd = document.createTextNode(handler.key);
            assignedTo.appendChild(nd);
            root.appendChild(assignedTo);

            final Element subject = document.createElement("subject");
            nd = document.createTextNode(title);
            subject.appendChild(nd);
            root.appendChild(subject);

            // The type attribute is set to array, and two custom_field children follow, the second
            // holding the text Android.
            final Element cfs = document.createElement("custom_fields");
            cfs.setAttribute("type", "array");
            Element cf = document.createElement("custom_field");
            cf.setAttribute("", "12");
            cf.setAttribute("name", "");
            Element cfVal = document.createElement("value");
            nd = document.createTextNode("");
            cfVal.appendChild(nd);
            cf.appendChild(cfVal);
            cfs.appendChild(cf);

            cf = document.createElement("custom_field");
            cf.setAttribute("", "20");
            cf.setAttribute("name", "");
            cfVal = document.createElement("value");
            nd = document.createTextNode("Android");
            cfVal.appendChild(nd);
            cf.appendChild(cfVal);
            cfs.appendChild(cf);

            root.appendChild(cfs);
            // An empty detail yields only the fixed note; otherwise a blank line separates them,
            // so "crash" becomes "crash\n\n" plus the note.
            detail = (TextUtils.isEmpty(detail)?"":(detail+"\n\n"))
                    + "提示： 来自 Android 截屏反馈 ";
            final Element description = document.createElement("description");
            nd = document.createTextNode(
                    detail);
            description.appendChild(nd);
            root.appendChild(description);

            // The uploads block, with a single upload of content type image/png, is added only
            // when a token is given.
            if (!TextUtils.isEmpty(token)) {
                final Element uploads = document.createElement("uploads");
                uploads.setAttribute("type", "array");
                final Element upload = document.createElement("upload");

                final Element token_element = document.createElement("token");
                nd = document.createTextNode(token);
                token_element.appendChild(nd);
                upload.appendChild(token_element);

                final Element filename = document.createElement("filename");
                nd = document.createTextNode(
                        "");
                filename.appendChild(nd);
                upload.appendChild(filename);

                final Element content_type = document.createElement("content_type");
                nd = document.createTextNode("image/png");
                content_type.appendChild(nd);
                upload.appendChild(content_type);

                uploads.appendChild(upload);
                root.appendChild(uploads);
            }

            // Serializes the tree with indentation as XML 1.0 in UTF-8.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            Properties outFormat = new Properties();
            outFormat.setProperty(OutputKeys.INDENT, "yes");
            outFormat.setProperty( OutputKeys.METHOD, "xml" );
            outFormat.setProperty( OutputKeys.OMIT_XML_DECLARATION, "");
            outFormat.setProperty( OutputKeys.VERSION, "1.0");
            outFormat.setProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperties(outFormat);
            // Only the root element is serialized, not the Document node.
            DOMSource data = new DOMSource(document.getDocumentElement());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(baos);
            transformer.transform(data, result);
            // Converts the bytes the transformer wrote into the returned string.
            return baos.toString();

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        // Reached only after one of the caught exceptions, so null always means the document could
        // not be built or serialized.
        return null;
    }

}
