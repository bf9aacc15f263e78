/*
 * Turns a JSON array of text and image segments into a spanned string on a TextView, then renders
 * it again as images arrive. The constructor parses the JSON with Gson, optionally fills default
 * colors and appends the fallback text. It then renders once with the placeholder for every image
 * while asking the factory for each real bitmap. Queries hand results to a BitmapLoader, which
 * caches them by URL and calls applySpans again. cancel stops those refreshes, so a replaced
 * formatter cannot overwrite newer text.
 */
package library.colortextview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import library.colortextview.BitmapSpan;
import library.colortextview.BoxModelSpan;
import library.colortextview.ColorTextSpan;
import library.colortextview.R;
import library.colortextview.SpanBuilder;
import library.colortextview.StyledText;

public class JSONTextFormot {
    /**
     * Holds the raw JSON; ColorTextView compares it with new content to skip identical updates.
     */
    protected final String key;
    protected final String fallbackText;
    private BitmapLoader loader;
    public BitmapQueryFactory factory;
    private BoxModelSpan.BoxModelDimensionProvider dimensionProvider;

    /**
     * Only the loader needs stopping. It is null when the JSON was empty or failed to parse, hence
     * the check.
     */
    public void cancel(){
        if(loader!= null){
            loader.cancel();
        }
    }

    /**
     * Gson target for one array element; type decides which of the other fields are read. Colors
     * are hex strings with or without a leading '#', and width and height are only passed on to
     * the image query.
     */
    public static class Segment {
        @Expose
        @SerializedName("type")
        public String type;

        @Expose
        @SerializedName("body")
        public String body;

        @Expose
        @SerializedName("color")
        public String color;

        @Expose
        @SerializedName("bg_color")
        public String bgColor;

        @Expose
        @SerializedName("url")
        public String url;

        @Expose
        @SerializedName("width")
        public int width;

        @Expose
        @SerializedName("height")
        public int height;

        public static final String TYPE_TEXT = "text";
        public static final String TYPE_IMAGE = "image";
    }

    /**
     * Null when the JSON was empty or failed to parse; applySpans runs only when it is non-null.
     */
    private List<Segment> segments;

    private Bitmap placeholderBitmap;

    public JSONTextFormot(BitmapQueryFactory factory, TextView textView) {
        this(factory, textView, null);
    }

    public JSONTextFormot(BitmapQueryFactory factory, TextView textView, String json) {
        this(factory, false, textView, json, null, 0, null);
    }

    /**
     * The boolean named test switches on applyDefaultColors. The order matters: segments,
     * including the fallback segment, must be complete before the loader exists and the first
     * applySpans runs.
     */
    public JSONTextFormot(BitmapQueryFactory factory, boolean test, final TextView textView, String json, BoxModelSpan.BoxModelDimensionProvider provider, int placeholderResId, String fallbackText) {
        this.key = json;
        this.fallbackText = fallbackText;

        // Empty JSON shows the fallback directly and leaves factory, loader and segments unset.
        if (TextUtils.isEmpty(json)) {
            textView.setText(fallbackText);
            return;
        }

        this.factory = factory;
        this.dimensionProvider = provider;
        // A placeholder id of 0 falls back to the launcher icon.
        if (placeholderResId != 0) {
            placeholderBitmap = BitmapFactory.decodeResource(textView.getContext().getResources(), placeholderResId);
        } else {
            placeholderBitmap = BitmapFactory.decodeResource(textView.getContext().getResources(), R.drawable.ic_launcher);
        }


        String msg = null;
        try {
            segments = new Gson().fromJson(json, new TypeToken<List<JSONTextFormot.Segment>>() {
            }.getType());

            if (test) {
                applyDefaultColors(segments);
            }

            // A non-empty fallback is appended as a trailing plain-text segment, so it shows after
            // the parsed content rather than replacing it.
            if (!TextUtils.isEmpty(fallbackText)) {
                Segment segment = new Segment();
                segment.type = "text";
                segment.body = fallbackText;
                segments.add(segment);
            }
        } catch (Exception e) {
            msg = e.getMessage();
            e.printStackTrace();
        }

        if (segments != null) {
            // markBuilt runs only after the first render. Bitmaps delivered synchronously during
            // applySpans are therefore retried every 500 ms instead of starting a render in the
            // middle of the build.
            loader = new BitmapLoader(null, textView);
            applySpans(loader, textView, true);
            loader.markBuilt();
        } else {
            textView.setText(fallbackText);
        }
    }


    /**
     * Fills only empty color fields, so explicit colors in the JSON win.
     */
    private void applyDefaultColors(List<JSONTextFormot.Segment> segments) {
        if (segments != null) {
            for (Segment item : segments) {
                if (TextUtils.isEmpty(item.bgColor)) {
                    item.bgColor = "ff9900";
                }

                if (TextUtils.isEmpty(item.color)) {
                    item.color = "ffffff";
                }
            }
        }
    }

    /**
     * Rounds to the nearest pixel: 1.5 dp at density 3.0 gives 4.5 + 0.5 = 5.0, which truncates to
     * 5.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Values of up to six digits are RRGGBB and made opaque; longer values already carry alpha.
     */
    private static int parseHexColor(String hex, int defaultColor) {
        try {
            long value = Long.parseLong(hex, 16);
            return hex.length() > 6 ? (int) value : (int) value - 0x1000000;
        } catch (NumberFormatException e) {
            return defaultColor;
        }
    }

    /**
     * Rebuilds the whole spanned text from segments on every call. empty is true only for the
     * first render, which gives each image the placeholder and starts a query. Later calls start
     * no queries; they use cached bitmaps and still show the placeholder for URLs not yet
     * delivered.
     */
    private void applySpans(BitmapLoader loader, TextView textView, boolean empty) {
        List<StyledText> texts = new ArrayList<StyledText>();
        for (Segment segment : segments) {
            if (segment.type.equals(Segment.TYPE_TEXT)) {
                String textColor = segment.color;
                String bgColor = segment.bgColor;

                // A leading '#' is stripped so Integer.parseInt sees only hex digits.
                if (!TextUtils.isEmpty(bgColor) && bgColor.startsWith("#")) {
                    bgColor = bgColor.substring(1);
                }

                if (!TextUtils.isEmpty(textColor) && textColor.startsWith("#")) {
                    textColor = textColor.substring(1);
                }

                // A segment with neither color becomes plain text with no span. If only one color
                // is set, the other flag is false, so its Black or White default is never drawn.
                if (TextUtils.isEmpty(textColor) && TextUtils.isEmpty(bgColor)) {
                    texts.add(new StyledText(segment.body, null));
                } else {
                    // subtracting 0x1000000 turns an RRGGBB value into an opaque ARGB color
                    ColorTextSpan span = new ColorTextSpan(
                            !TextUtils.isEmpty(textColor),
                            !TextUtils.isEmpty(textColor) ? parseHexColor(textColor, Color.BLACK) : Color.BLACK,
                            !TextUtils.isEmpty(bgColor),
                            !TextUtils.isEmpty(bgColor) ? parseHexColor(bgColor, Color.WHITE) : Color.WHITE, dpToPx(textView.getContext(), 1.5f));
                    texts.add(new StyledText(segment.body, span));
                }
            } else if (segment.type.equals(Segment.TYPE_IMAGE)) {
                Bitmap bitmap = empty || loader.getBitmap(segment.url) == null ? placeholderBitmap : loader.getBitmap(segment.url);
                // Each image takes the three characters "img" so that its BitmapSpan has a range
                // to cover.
                texts.add(new StyledText("img", new BitmapSpan(bitmap)));
                String url = segment.url;

                // Queries start only on the first render, and the segment itself is passed as the
                // track object.
                if (empty && factory != null) {
                    factory.newQuery().setKey(url).setLoader(loader).load(segment, segment.width, segment.height);
                }
            }
        }

        StyledText[] items = new StyledText[texts.size()];
        texts.toArray(items);

        SpanBuilder builder = new SpanBuilder();
        CharSequence span = builder.buildSpannable(dimensionProvider, items);
        textView.setText(span, TextView.BufferType.SPANNABLE);
    }

    /**
     * Connects asynchronous bitmap delivery to re-rendering. It caches bitmaps by URL and uses the
     * outer segments and factory. Until markBuilt is called, it posts retries on the main looper
     * every 500 ms.
     */
    private class BitmapLoader implements Runnable {
        TextView textView;
        HashMap<String, Bitmap> bitmaps;
        boolean built = false;
        boolean cancelled = false;
        Handler handler;

        public BitmapLoader(String json, TextView textView) {
            this.textView = textView;
            this.bitmaps = new HashMap<>();
            this.handler = new Handler(Looper.getMainLooper());
        }

        public void markBuilt() {
            built = true;
        }

        /**
         * Null bitmaps and deliveries after cancel are dropped. After markBuilt, refresh runs at
         * once on the calling thread and ends in TextView.setText, which Android requires on the
         * main thread.
         */
        public void addBitmap(String url, Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }

            if (cancelled) {
                return;
            }

            bitmaps.put(url, bitmap);

            if (!built) {
                handler.postDelayed(this, 500);
            } else {
                refresh();
            }
        }

        public void refresh() {
            applySpans(this, textView, false);
        }

        /**
         * Polls every 500 ms until built, then renders once with everything cached so far. A
         * cancel stops the loop at the next tick.
         */
        @Override
        public void run() {
            if (cancelled) {
                return;
            }

            if (!built) {
                handler.postDelayed(this, 500);
            } else {
                refresh();
            }
        }

        public void cacheBitmap(String url, Bitmap bitmap) {
            bitmaps.put(url, bitmap);
        }

        public Bitmap getBitmap(String url) {
            return bitmaps.get(url);
        }

        public void cancel() {
            cancelled = true;
        }
    }

    /**
     * Subclasses implement load to fetch an image and pass the result to deliver. setKey and
     * setLoader are private, so only JSONTextFormot can wire a query before load. The key is the
     * segment URL, which addBitmap caches under and getBitmap later reads.
     */
    public static abstract class BitmapQuery {
        protected String key;
        private BitmapLoader loader;

        private BitmapQuery setLoader(BitmapLoader loader) {
            this.loader = loader;
            return this;
        }

        private BitmapQuery setKey(String key) {
            this.key = key;
            return this;
        }


        /**
         * track receives the Segment, and width and height are its declared size.
         */
        public abstract void load(Object track, int width, int height);

        public void deliver(Bitmap bitmap) {
            loader.addBitmap(this.key, bitmap);
        }
    }

    /**
     * A new query is requested for each image segment on the first render.
     */
    public static interface BitmapQueryFactory {
        BitmapQuery newQuery();
    }

}
