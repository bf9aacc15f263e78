/*
 * An ordered list of cells. addCell appends without setting the cell's parent, and getCells
 * returns the live list, so changes made through it change the container.
 */
package com.valsaro.minebex.hbhotplugui.cell;

import java.util.ArrayList;
import java.util.List;

public class CellContainer {
    private List<ItemCell> cells;

    public CellContainer() {
        cells = new ArrayList<>();
    }

    public void addCell(ItemCell cell) {
        cells.add(cell);
    }

    public  List<ItemCell> getCells() {
        return cells;
    }
}
