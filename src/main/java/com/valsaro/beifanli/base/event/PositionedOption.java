/*
 * Pairs a list position with an OptionsModel item, so a receiver knows which row the item came
 * from.
 */
package com.valsaro.beifanli.base.event;

import com.valsaro.beifanli.base.model.OptionsModel;

// 带有列表position的item
public class PositionedOption {
    public int position;
    public OptionsModel option;

    public PositionedOption(int position, OptionsModel option) {
        this.position = position;
        this.option = option;
    }
}
