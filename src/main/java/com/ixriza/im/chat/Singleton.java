/*
 * Double-checked locking. The volatile field makes readers see a fully built instance, and the
 * lock makes create run at most once per holder.
 */
package com.ixriza.im.chat;

/**
 * A lazily made single instance.
 */
public abstract class Singleton<T> {
    private volatile T instance;

    protected abstract T create();

    public final T get() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = create();
                }
            }
        }
        return instance;
    }
}
