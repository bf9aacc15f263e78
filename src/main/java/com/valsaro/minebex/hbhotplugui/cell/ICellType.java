/*
 * An empty marker interface with no members, so implementers need provide nothing.
 */
package com.valsaro.minebex.hbhotplugui.cell;

public interface ICellType {
}
