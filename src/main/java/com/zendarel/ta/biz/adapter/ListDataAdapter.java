/*
 * Base for list adapters whose subclasses own the item list and expose it through getItems;
 * removeItem here works on whatever list they return.
 */
package com.zendarel.ta.biz.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表数据适配器
 */
public abstract class ListDataAdapter<E> extends BaseAdapter {
    private Object lock = new Object();

    public void setItems(List<E> items) {
    }

    public abstract void replaceItems(List<E> items);

    public abstract void clearItems();

    public abstract void addAllItems(List<E> items);

    public abstract void addItem(E item);

    public void removeItem(E item) {
        // Removes the first element equal to item under the lock, then notifies outside it; a null
        // list still notifies.
        synchronized (lock) {
            if (getItems() != null) {
                getItems().remove(item);
            }
        }
        notifyDataSetChanged();
    }

    public abstract List<E> getItems();

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public abstract E getItem(int i);

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return null;
    }

    public interface ItemConsumer<E> {
        void accept(E item);
    }
}
