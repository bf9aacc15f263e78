package com.valsaro.beifanli.base.utils.highlight.interfaces;

import android.view.View;

/**
 * Told when a guide's explanation view has been inflated, to wire its buttons.
 */
public interface GuideExplainLayout {
    void onViewCreated(View view);
}
