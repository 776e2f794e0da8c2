package com.galretro.example;

import com.facebook.react.bridge.Promise;

/**
 * The host's side of a promise: records how a module settled it.
 */
public class HostPromise implements Promise {
    /** "pending" until the module calls resolve or reject. */
    public volatile String state = "pending";
    public volatile Object value;
    public volatile String code;
    public volatile String message;

    @Override
    public void resolve(Object value) {
        this.value = value;
        state = "resolve";
    }

    @Override
    public void reject(String code, String message) {
        this.code = code;
        this.message = message;
        state = "reject";
    }
}
