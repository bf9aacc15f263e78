/*
 * Holds a public list of strings in items, with no behaviour.
 */
package com.valsaro.minebex.model;

import java.util.List;

public class DeletedImagesEvent {
    public List<String> items;
}
