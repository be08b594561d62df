/*
 * A read-only ListModel over a List, which it reads on every call.
 */
package com.torvatec.fat.baseui;

import java.util.List;

import javax.swing.AbstractListModel;

public class SimpleListModel<E> extends AbstractListModel<E> {

    private final List<? extends E> list;

    public SimpleListModel(List<? extends E> list) {
        this.list = list;
    }

    @Override
    public int getSize() {
        return list.size();
    }

    @Override
    public E getElementAt(int index) {
        return list.get(index);
    }
}
