/*
 * Keeps an ordered list of observers for values of type T and hands each notified value to every
 * observer in registration order. The list is created on the first add, so notify and remove
 * before then return at once.
 */
package app.service;

import java.util.ArrayList;
import java.util.List;

/**
 * app 内部简易的观察者/被观察者实现<br>
 *
 */
public class Observable<T> {

    public interface Observer<T> {

        void onValue(T value);
    }

    private List<Observer<T>> observers;

    public void addObserver(Observer<T> observer) {
        if (observers == null)
            observers = new ArrayList<Observer<T>>();
        if (observers.contains(observer))
            return;
        observers.add(observer);
    }

    /**
     * 通知所有的监听
     */
    public void notifyObservers(T value) {
        if (observers == null)
            return;
        // The list is iterated directly, so onValue must not add or remove observers.
        for (Observer<T> observer : observers) {
            observer.onValue(value);
        }
    }

    /**
     * 移除监听
     *
     * @param observer
     */
    public void removeObserver(Observer<T> observer) {
        if (observers == null)
            return;
        observers.remove(observer);
    }
}
