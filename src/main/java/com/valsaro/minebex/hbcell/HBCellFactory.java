/*
 * Wraps the given cells, in order, in a fixed-size list for HBCellGroup.
 */
package com.valsaro.minebex.hbcell;

import java.util.Arrays;

public class HBCellFactory {
    public static HBCellGroup createGroup(HBCell... cells) {
        return new HBCellGroup(Arrays.asList(cells));
    }
}
