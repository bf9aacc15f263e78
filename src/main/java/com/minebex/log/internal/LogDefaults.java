/*
 * The formatters a LogConfig uses where its builder sets none.
 */
package com.minebex.log.internal;

import android.content.Intent;
import android.os.Bundle;

import com.minebex.log.formatter.border.BorderFormatter;
import com.minebex.log.formatter.message.json.JsonFormatter;
import com.minebex.log.formatter.message.object.ObjectFormatter;
import com.minebex.log.formatter.message.throwable.ThrowableFormatter;
import com.minebex.log.formatter.message.xml.XmlFormatter;
import com.minebex.log.formatter.stacktrace.StackTraceFormatter;
import com.minebex.log.formatter.thread.ThreadFormatter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class LogDefaults {

    /**
     * Used both to join output lines and, as a regex, to split parts into rows; falls back to "\n"
     * when the property is missing.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");
    /**
     * Spaces per nesting level in both JSON and XML output.
     */
    private static final int INDENT = 4;

    /**
     * Indented JSON; text that is not a JSON object or array is returned as it is.
     */
    public static JsonFormatter defaultJsonFormatter() {
        return new JsonFormatter() {
            @Override
            public String format(String data) {
                try {
                    // Trimming lets a bracket after leading whitespace still be recognised; the
                    // untrimmed original is what comes back on fallback.
                    String trimmed = data.trim();
                    if (trimmed.startsWith("{")) {
                        return new JSONObject(trimmed).toString(INDENT);
                    } else if (trimmed.startsWith("[")) {
                        return new JSONArray(trimmed).toString(INDENT);
                    }
                } catch (Exception ignored) {
                }
                // Reached when the text starts with neither bracket or fails to parse; a null
                // input also ends here, since trim throws and is caught, so null comes back.
                return data;
            }
        };
    }

    /**
     * Indented XML; text that does not parse is returned as it is.
     */
    public static XmlFormatter defaultXmlFormatter() {
        return new XmlFormatter() {
            @Override
            public String format(String data) {
                try {
                    // A transformer with no stylesheet copies the input as it is, so only the
                    // output properties change its layout; a new one is built on each call.
                    Transformer transformer = TransformerFactory.newInstance().newTransformer();
                    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                    // Per-level indent width, read by transformers that know this namespaced key.
                    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(INDENT));
                    StringWriter out = new StringWriter();
                    transformer.transform(new StreamSource(new StringReader(data)), new StreamResult(out));
                    return out.toString();
                } catch (Exception e) {
                    // Any parse or transform failure, such as malformed XML, returns the input
                    // unchanged.
                    return data;
                }
            }
        };
    }

    public static ThrowableFormatter defaultThrowableFormatter() {
        return new ThrowableFormatter() {
            @Override
            public String format(Throwable data) {
                StringWriter sw = new StringWriter();
                // printStackTrace writes the throwable's own trace followed by its causes and
                // suppressed exceptions.
                data.printStackTrace(new PrintWriter(sw));
                return sw.toString();
            }
        };
    }

    public static ThreadFormatter defaultThreadFormatter() {
        return new ThreadFormatter() {
            @Override
            public String format(Thread data) {
                // E.g. "Thread: main" on the main thread.
                return "Thread: " + data.getName();
            }
        };
    }

    /**
     * One frame a line, the first marked with "├ " and the rest with "│ ".
     */
    public static StackTraceFormatter defaultStackTraceFormatter() {
        return new StackTraceFormatter() {
            @Override
            public String format(StackTraceElement[] data) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < data.length; i++) {
                    if (i > 0) {
                        sb.append(LINE_SEPARATOR);
                    }
                    // Three frames give "├ a", "│ b", "│ c" on separate lines, with no trailing
                    // separator.
                    sb.append(i == 0 ? "├ " : "│ ").append(data[i].toString());
                }
                return sb.toString();
            }
        };
    }

    /**
     * The non-empty parts between a top and a bottom line, each part's lines prefixed with "│ ".
     */
    public static BorderFormatter defaultBorderFormatter() {
        return new BorderFormatter() {
            @Override
            public String format(String[] segments) {
                String line = "────────────────────────────────────────";
                StringBuilder sb = new StringBuilder("┌").append(line);
                for (String segment : segments) {
                    // Null or empty parts add no row, which is how Logger leaves out the thread
                    // line when thread info is off.
                    if (segment == null || segment.length() == 0) {
                        continue;
                    }
                    // Every row of a multi-line part is prefixed, so a stack trace "├ a", "│ b"
                    // becomes "│ ├ a", "│ │ b"; split drops trailing empty rows.
                    for (String row : segment.split(LINE_SEPARATOR)) {
                        sb.append(LINE_SEPARATOR).append("│ ").append(row);
                    }
                }
                // E.g. segments {null, "x"} give three lines: "┌" plus the rule, "│ x", then "└"
                // plus the rule.
                return sb.append(LINE_SEPARATOR).append("└").append(line).toString();
            }
        };
    }

    /**
     * Intents as their URI form and Bundles as their key=value pairs.
     */
    public static Map<Class<?>, ObjectFormatter<?>> builtinObjectFormatters() {
        // A new map on each call, so one config's additions do not reach another's.
        Map<Class<?>, ObjectFormatter<?>> formatters = new HashMap<>();
        formatters.put(Intent.class, new ObjectFormatter<Intent>() {
            @Override
            public String format(Intent data) {
                // Flag 0 gives Intent's default URI encoding of its action, data, extras and other
                // fields.
                return data.toUri(0);
            }
        });
        formatters.put(Bundle.class, new ObjectFormatter<Bundle>() {
            @Override
            public String format(Bundle data) {
                StringBuilder sb = new StringBuilder("Bundle[");
                for (String key : data.keySet()) {
                    // "Bundle[" is 7 characters, so the comma goes only before the second and
                    // later pairs: keys a=1, b=2 give "Bundle[a=1, b=2]", in keySet order.
                    if (sb.length() > 7) {
                        sb.append(", ");
                    }
                    sb.append(key).append('=').append(data.get(key));
                }
                return sb.append(']').toString();
            }
        });
        return formatters;
    }
}
