package com.valsaro.beifanli.base.utils.highlight.shape;

/**
 * Where a guide's explanation sits relative to the highlighted view: offset is added to the
 * position just below it (pixels, may be negative).
 */
public class HighLightShapeBuilder {
    private int offset;

    public HighLightShapeBuilder setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public int getOffset() {
        return offset;
    }
}
