/*
 * Groups ItemCells into header, body and footer lists.
 */
package com.valsaro.minebex.hbhotplugui.model;

import com.valsaro.minebex.hbhotplugui.cell.ItemCell;

import java.util.ArrayList;
import java.util.List;

public class CellSections {

    public List<ItemCell> header;
    public List<ItemCell> body;
    public List<ItemCell> footer;

    /**
     * All three lists start empty, so getters return non-null lists until a setter stores
     * something else; setters keep the caller's list instance, so later changes to it show here.
     */
    public CellSections() {
        header = new ArrayList<>();
        body = new ArrayList<>();
        footer = new ArrayList<>();
    }

    public List<ItemCell> getHeader() {
        return header;
    }

    public void setHeader(List<ItemCell> header) {
        this.header = header;
    }

    public List<ItemCell> getBody() {
        return body;
    }

    public void setBody(List<ItemCell> body) {
        this.body = body;
    }

    public List<ItemCell> getFooter() {
        return footer;
    }

    public void setFooter(List<ItemCell> footer) {
        this.footer = footer;
    }
}
