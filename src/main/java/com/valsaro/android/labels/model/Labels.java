/*
 * A line of labels ({"labels":[...]}). Its text form lists every label, so equal lines share
 * LabelsView's cache entry and a view can tell whether a result is still its own.
 */
package com.valsaro.android.labels.model;

import java.util.List;

public class Labels {
    private List<Label> labels;

    public List<Label> getLabels() {
        return labels;
    }

    @Override
    public String toString() {
        return "Labels" + labels;
    }
}
