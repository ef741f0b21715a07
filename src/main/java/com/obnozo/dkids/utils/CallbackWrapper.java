/*
 * Wraps a React Native callback so that it fires at most once.
 */
package com.obnozo.dkids.utils;

import com.facebook.react.bridge.Callback;

/**
 * A React Native callback may be invoked only once, while a billing task can reach its callback
 * more than once (an error after a result, or a second setup answer). Only the first invoke goes
 * through; later ones are dropped.
 */
public class CallbackWrapper {
  private Callback mCallback;

  public CallbackWrapper(Callback callback) {
    mCallback = callback;
  }

  public synchronized void invoke(Object... args) {
    if (mCallback == null) {
      return;
    }
    Callback callback = mCallback;
    // Cleared before the call, so an invoke made from inside the callback, or by a thread waiting
    // on the lock, finds null and is dropped.
    mCallback = null;
    callback.invoke(args);
  }
}
