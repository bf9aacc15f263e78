/*
 * Event passed between cells: an int type plus an optional payload, null by default.
 */
package com.valsaro.minebex.hbcell;

public class CellData  {
    public int type;
    public Object payload;

    public CellData(int type) {
        this(type, null);
    }
    public CellData(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }
}
