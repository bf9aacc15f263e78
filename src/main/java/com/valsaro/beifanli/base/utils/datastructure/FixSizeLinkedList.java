package com.valsaro.beifanli.base.utils.datastructure;

import java.util.LinkedList;

/**
 * A list that keeps only the newest maxSize elements: adding one more drops the oldest.
 */
public class FixSizeLinkedList<E> extends LinkedList<E> {
    private final int maxSize;

    public FixSizeLinkedList(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public boolean add(E e) {
        super.add(e);
        while (size() > maxSize) {
            removeFirst();
        }
        return true;
    }
}
