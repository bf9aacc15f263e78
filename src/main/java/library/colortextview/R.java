package library.colortextview;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int image_marginLeft = 0x7f0401a8;
        public static final int image_marginRight = 0x7f0401a9;
        public static final int image_marginTop = 0x7f0401aa;
        public static final int image_maxHeight = 0x7f0401ab;
        public static final int image_placeholder = 0x7f0401ac;
        public static final int label_extraLeft = 0x7f0401c9;
        public static final int label_extraTop = 0x7f0401ca;
        public static final int label_marginBottom = 0x7f0401cb;
        public static final int label_marginLeft = 0x7f0401cc;
        public static final int label_marginRight = 0x7f0401cd;
        public static final int label_marginTop = 0x7f0401ce;
        public static final int label_paddingLeft = 0x7f0401cf;
        public static final int label_paddingRight = 0x7f0401d0;
    }
    public static final class styleable {
        private styleable() {
        }

        public static final int ColorTextView_image_marginLeft = 0;
        public static final int ColorTextView_image_marginRight = 1;
        public static final int ColorTextView_image_marginTop = 2;
        public static final int ColorTextView_image_maxHeight = 3;
        public static final int ColorTextView_image_placeholder = 4;
        public static final int ColorTextView_label_extraLeft = 5;
        public static final int ColorTextView_label_extraTop = 6;
        public static final int ColorTextView_label_marginBottom = 7;
        public static final int ColorTextView_label_marginLeft = 8;
        public static final int ColorTextView_label_marginRight = 9;
        public static final int ColorTextView_label_marginTop = 10;
        public static final int ColorTextView_label_paddingLeft = 11;
        public static final int ColorTextView_label_paddingRight = 12;

        public static final int[] ColorTextView = {
                0x7f0401a8, 0x7f0401a9, 0x7f0401aa, 0x7f0401ab,
                0x7f0401ac, 0x7f0401c9, 0x7f0401ca, 0x7f0401cb,
                0x7f0401cc, 0x7f0401cd, 0x7f0401ce, 0x7f0401cf,
                0x7f0401d0
        };
    }
    public static final class drawable {
        private drawable() {
        }

        public static final int ic_launcher = 0x7f080261;
    }
}
