package com.netease.nimlib.observer;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The observers registered with a service for one kind of event; an event reaches, on the main
 * thread, those still registered when it is delivered.
 */
public final class ObserverList<T> {

    private final List<Observer<T>> observers = new CopyOnWriteArrayList<>();

    public void register(Observer<T> observer, boolean register) {
        if (observer == null) {
            return;
        }
        // Removing first means a second register keeps a single entry. Unregistering an absent
        // observer does nothing.
        observers.remove(observer);
        if (register) {
            observers.add(observer);
        }
    }

    public void post(T event) {
        // The list is read only when the runnable runs, so an observer removed before then is
        // skipped.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Observer<T> observer : observers) {
                observer.onEvent(event);
            }
        });
    }
}
