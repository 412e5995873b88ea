/*
 * Base for providers that hold paged items and push outcomes to registered observers. Subclasses
 * call notifySuccess, notifyUpdate or notifyError, which call the matching method on each observer
 * in registration order.
 */
package com.zendarel.ta.biz.provider;

import android.content.Context;

import java.util.ArrayList;

public class ObservableProvider<E> extends ProviderResults {
    public static interface ProviderObserver {
        public void onSuccess(Result result);

        public void onUpdate(Result result);

        public void onError(Result result);
    }

    protected int pageSize = 20;
    /**
     * addObserver ignores null and duplicates, so each observer is called once per notification.
     */
    protected ArrayList<ProviderObserver> observers = new ArrayList<ProviderObserver>();
    protected ArrayList<E> items = new ArrayList<E>();
    protected boolean requesting = false;
    protected Context context;

    public ObservableProvider(Context context) {
        this.context = context;
    }

    /**
     * Does nothing here; RelatedEntityProvider overrides it to clear its cached state.
     */
    public void reset() {

    }

    public void addObserver(ProviderObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(ProviderObserver observer) {
        if (observer != null && observers.contains(observer)) {
            observers.remove(observer);
        }
    }

    public void notifySuccess(Result r) {
        // The list is iterated directly, so an observer must not add or remove observers from
        // inside its callback.
        for (ProviderObserver observer : observers) {
            observer.onSuccess(r);
        }
    }

    public void notifyUpdate(Result r) {
        for (ProviderObserver observer : observers) {
            observer.onUpdate(r);
        }
    }

    public void notifyError(Result r) {
        for (ProviderObserver observer : observers) {
            observer.onError(r);
        }
    }
}
