/*
 * Holds a fixed set of logging settings: level, tag, on/off switches, formatters, per-class object
 * formatters and interceptors. Instances are created through LogConfigBuilder. build() first fills
 * every missing formatter, and the object formatter map, from LogDefaults, so a built config
 * always has them non-null. Interceptors stay null when none were added. A builder can be seeded
 * from an existing config to derive a modified copy. Callers read the fields directly, use
 * isLoggable to filter by priority, and use findObjectFormatter to pick the formatter for an
 * object's class.
 */
package com.minebex.log;

import com.minebex.log.internal.LogDefaults;
import com.minebex.log.formatter.border.BorderFormatter;
import com.minebex.log.formatter.message.json.JsonFormatter;
import com.minebex.log.formatter.message.object.ObjectFormatter;
import com.minebex.log.formatter.message.throwable.ThrowableFormatter;
import com.minebex.log.formatter.message.xml.XmlFormatter;
import com.minebex.log.formatter.stacktrace.StackTraceFormatter;
import com.minebex.log.formatter.thread.ThreadFormatter;
import com.minebex.log.interceptor.Interceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogConfig {

    /**
     * The minimum priority that isLoggable accepts.
     */
    public final int logLevel;
    public final String tag;

    public final boolean enabled;
    public final boolean stackTraceEnabled;
    public final String stackTraceTag;
    public final int stackTraceDepth;
    public final boolean threadInfoEnabled;

    public final JsonFormatter jsonFormatter;
    public final XmlFormatter xmlFormatter;
    public final ThrowableFormatter throwableFormatter;
    public final ThreadFormatter threadFormatter;
    public final StackTraceFormatter stackTraceFormatter;
    public final BorderFormatter borderFormatter;

    /**
     * Keyed by exact class. findObjectFormatter searches it along an object's superclass chain.
     */
    private final Map<Class<?>, ObjectFormatter<?>> objectFormatters;
    /**
     * Null when no interceptor was added to the builder. It keeps the order in which interceptors
     * were added.
     */
    public final List<Interceptor> interceptors;

    /**
     * Package-private, so instances come from LogConfigBuilder.build(), which has already applied
     * defaults. The map and the list are taken as references, not copied.
     */
    LogConfig(LogConfigBuilder builder) {
        logLevel = builder.logLevel;
        tag = builder.tag;

        enabled = builder.enabled;
        stackTraceEnabled = builder.stackTraceEnabled;
        stackTraceTag = builder.stackTraceTag;
        stackTraceDepth = builder.stackTraceDepth;
        threadInfoEnabled = builder.threadInfoEnabled;

        jsonFormatter = builder.jsonFormatter;
        xmlFormatter = builder.xmlFormatter;
        throwableFormatter = builder.throwableFormatter;
        threadFormatter = builder.threadFormatter;
        stackTraceFormatter = builder.stackTraceFormatter;
        borderFormatter = builder.borderFormatter;

        objectFormatters = builder.objectFormatters;
        interceptors = builder.interceptors;
    }

    /**
     * Walks from the object's class up through its superclasses and returns the first registered
     * formatter, or null if none matches; interfaces are not checked. Example: with a formatter
     * registered only for Number, an Integer misses on Integer, then hits on Number. The object
     * must be non-null, because getClass is called on it.
     */
    public <T> ObjectFormatter<? super T> findObjectFormatter(T object) {
        if (objectFormatters == null) {
            return null;
        }

        Class<?> clazz = object.getClass();
        ObjectFormatter formatter;
        do {
            formatter = objectFormatters.get(clazz);
            // Moving to the superclass before the loop test means the search ends after Object,
            // whose superclass is null.
            clazz = clazz.getSuperclass();
        }
        while (formatter == null && clazz != null);

        // noinspection unchecked
        return formatter;
    }

    boolean isLoggable(int priority) {
        // With the builder default of Integer.MIN_VALUE, every priority passes. With a level of 5,
        // priorities 5 and 6 pass and 4 is rejected.
        return priority >= logLevel;
    }

    public static class LogConfigBuilder {

        /**
         * The lowest int value, so a level that is never set filters nothing.
         */
        private static final int DEFAULT_LOG_LEVEL = Integer.MIN_VALUE;
        private static final String DEFAULT_TAG = "X-LOG";

        private int logLevel = DEFAULT_LOG_LEVEL;
        private String tag = DEFAULT_TAG;

        /**
         * Defaults to false, as do the stack-trace and thread-info switches. Depth starts at 0 and
         * stackTraceTag at null.
         */
        private boolean enabled;
        private boolean stackTraceEnabled;
        private String stackTraceTag;
        private int stackTraceDepth;
        private boolean threadInfoEnabled;

        private JsonFormatter jsonFormatter;
        private XmlFormatter xmlFormatter;
        private ThrowableFormatter throwableFormatter;
        private ThreadFormatter threadFormatter;
        private StackTraceFormatter stackTraceFormatter;
        private BorderFormatter borderFormatter;

        private Map<Class<?>, ObjectFormatter<?>> objectFormatters;
        private List<Interceptor> interceptors;

        public LogConfigBuilder() {
        }

        /**
         * Scalar settings and formatters are shared with the source config. The map and list are
         * copied, so changes made through this builder leave the source config's collections
         * untouched.
         */
        public LogConfigBuilder(LogConfig logConfig) {
            logLevel = logConfig.logLevel;
            tag = logConfig.tag;
            enabled = logConfig.enabled;
            stackTraceEnabled = logConfig.stackTraceEnabled;
            stackTraceTag = logConfig.stackTraceTag;
            stackTraceDepth = logConfig.stackTraceDepth;
            threadInfoEnabled = logConfig.threadInfoEnabled;
            jsonFormatter = logConfig.jsonFormatter;
            xmlFormatter = logConfig.xmlFormatter;
            throwableFormatter = logConfig.throwableFormatter;
            threadFormatter = logConfig.threadFormatter;
            stackTraceFormatter = logConfig.stackTraceFormatter;
            borderFormatter = logConfig.borderFormatter;

            if (logConfig.objectFormatters != null) {
                objectFormatters = new HashMap<>(logConfig.objectFormatters);
            }
            if (logConfig.interceptors != null) {
                interceptors = new ArrayList<>(logConfig.interceptors);
            }
        }

        public LogConfigBuilder setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public LogConfigBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public LogConfigBuilder enable() {
            this.enabled = true;
            return this;
        }

        public LogConfigBuilder disable() {
            this.enabled = false;
            return this;
        }

        public LogConfigBuilder enableStackTraceDepth(int depth) {
            // Turns the stack trace on with a null tag.
            return enableStackTrace(null, depth);
        }

        public LogConfigBuilder enableStackTrace(String tag, int depth) {
            stackTraceEnabled = true;
            stackTraceTag = tag;
            stackTraceDepth = depth;
            return this;
        }

        public LogConfigBuilder disableStackTrace() {
            // Resets all three stack-trace settings to the values a new builder starts with.
            stackTraceEnabled = false;
            stackTraceTag = null;
            stackTraceDepth = 0;
            return this;
        }

        public LogConfigBuilder enableThreadInfo() {
            threadInfoEnabled = true;
            return this;
        }

        public LogConfigBuilder disableThreadInfo() {
            threadInfoEnabled = false;
            return this;
        }

        public LogConfigBuilder setJsonFormatter(JsonFormatter jsonFormatter) {
            this.jsonFormatter = jsonFormatter;
            return this;
        }

        public LogConfigBuilder setXmlFormatter(XmlFormatter xmlFormatter) {
            this.xmlFormatter = xmlFormatter;
            return this;
        }

        public LogConfigBuilder setThrowableFormatter(ThrowableFormatter throwableFormatter) {
            this.throwableFormatter = throwableFormatter;
            return this;
        }

        public LogConfigBuilder setThreadFormatter(ThreadFormatter threadFormatter) {
            this.threadFormatter = threadFormatter;
            return this;
        }

        public LogConfigBuilder setStackTraceFormatter(StackTraceFormatter stackTraceFormatter) {
            this.stackTraceFormatter = stackTraceFormatter;
            return this;
        }

        public LogConfigBuilder setBorderFormatter(BorderFormatter borderFormatter) {
            this.borderFormatter = borderFormatter;
            return this;
        }

        public <T> LogConfigBuilder addObjectFormatter(Class<T> clazz, ObjectFormatter<? super T> objectFormatter) {
            // The first call seeds the map with the LogDefaults built-in formatters, so custom
            // entries add to them rather than replace them. A later entry for the same class
            // overwrites the earlier one.
            if (objectFormatters == null) {
                objectFormatters = new HashMap<>(LogDefaults.builtinObjectFormatters());
            }
            objectFormatters.put(clazz, objectFormatter);
            return this;
        }

        LogConfigBuilder setObjectFormatters(Map<Class<?>, ObjectFormatter<?>> objectFormatters) {
            // Replaces the whole map, built-ins included. Passing null lets build() restore the
            // built-ins.
            this.objectFormatters = objectFormatters;
            return this;
        }

        public LogConfigBuilder addInterceptor(Interceptor interceptor) {
            if (interceptors == null) {
                interceptors = new ArrayList<>();
            }
            interceptors.add(interceptor);
            return this;
        }

        LogConfigBuilder setInterceptors(List<Interceptor> interceptor) {
            // Replaces the whole list; null means no interceptors.
            this.interceptors = interceptor;
            return this;
        }

        public LogConfig build() {
            // Defaults are written into the builder itself, so the filled-in formatters stay set
            // for any later build from the same builder.
            applyDefaults();
            return new LogConfig(this);
        }

        /**
         * Only null slots are filled, so any formatter set explicitly is kept.
         */
        private void applyDefaults() {
            if (jsonFormatter == null) {
                jsonFormatter = LogDefaults.defaultJsonFormatter();
            }
            if (xmlFormatter == null) {
                xmlFormatter = LogDefaults.defaultXmlFormatter();
            }
            if (throwableFormatter == null) {
                throwableFormatter = LogDefaults.defaultThrowableFormatter();
            }
            if (threadFormatter == null) {
                threadFormatter = LogDefaults.defaultThreadFormatter();
            }
            if (stackTraceFormatter == null) {
                stackTraceFormatter = LogDefaults.defaultStackTraceFormatter();
            }
            if (borderFormatter == null) {
                borderFormatter = LogDefaults.defaultBorderFormatter();
            }
            if (objectFormatters == null) {
                objectFormatters = new HashMap<>(LogDefaults.builtinObjectFormatters());
            }
        }

    }
}
