package com.ixviria.atlassian.confluence.community.util;

import java.util.List;

/**
 * Moves an item of an ordered list: one place earlier or later, to the start, to the end, or after another item
 */
public class CollectionReorderer<T>
{
    public void increasePosition(List<T> list, T item) {
        int index = list.indexOf(item);
        if (index > 0) {
            list.remove(index);
            list.add(index - 1, item);
        }
    }

    public void decreasePosition(List<T> list, T item) {
        int index = list.indexOf(item);
        if (index >= 0 && index < list.size() - 1) {
            list.remove(index);
            list.add(index + 1, item);
        }
    }

    public void moveToStart(List<T> list, T item) {
        if (list.remove(item)) {
            list.add(0, item);
        }
    }

    public void moveToEnd(List<T> list, T item) {
        if (list.remove(item)) {
            list.add(item);
        }
    }

    public void moveToPositionAfter(List<T> list, T item, T after) {
        if (list.contains(after) && list.remove(item)) {
            list.add(list.indexOf(after) + 1, item);
        }
    }
}
