/*
 * Builds a billing client whose purchase updates first pass through a chain of custom listeners
 * before reaching the app's own listener. The Builder checks the context and listener, wraps the
 * listener in PurchasesUpdatedListenerImpl, and hands that wrapper to BillingClientImpl2, which
 * keeps it so callers can fetch it later and add or remove custom listeners. On each update the
 * custom listeners run in the order they were added, and the first one that returns true stops
 * dispatch.
 */
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 类 说 明：购买更新可以先交给自定义监听器处理的BillingClient.
 *
 */
public abstract class BillingClient2 extends BillingClient {

  /**
   * Returns a fresh builder; setListener must be called before build, or build throws.
   */
  public static Builder newBuilder2(Context context) {
    return new BillingClient2.Builder(context);
  }

  public static class BillingClientImpl2 extends BillingClientImpl {

    /**
     * The same wrapper instance that was handed to the superclass constructor, kept so callers can
     * reach it.
     */
    private PurchasesUpdatedListenerImpl purchasesUpdatedListener;

    BillingClientImpl2(Context context,
        PurchasesUpdatedListenerImpl purchasesUpdatedListener) {
      super(context, purchasesUpdatedListener);
      this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public PurchasesUpdatedListenerImpl getPurchasesUpdatedListener() {
      return purchasesUpdatedListener;
    }

  }

  public static final class Builder {

    private final Context context;
    private PurchasesUpdatedListener listener;

    private Builder(Context context) {
      this.context = context;
    }

    /**
     * Sets the listener for purchase updates.
     *
     * @param listener A listener that will report updates form the client.
     */
    public Builder setListener(PurchasesUpdatedListener listener) {
      this.listener = listener;
      return this;
    }

    /**
     * Creates a {@link BillingClient} instance with the given configuration.
     */
    public BillingClient build() {
      if (context == null) {
        throw new IllegalArgumentException("Please provide a valid Context.");
      }
      if (listener == null) {
        throw new IllegalArgumentException(
            "Please provide a valid listener for purchases updates.");
      }
      // The object returned is a BillingClientImpl2, so callers can cast it to reach
      // getPurchasesUpdatedListener.
      return new BillingClientImpl2(context,
          new PurchasesUpdatedListenerImpl(listener));
    }
  }

  public interface CustomPurchasesUpdatedListener {

    /**
     * Returning true marks the update as handled, and then neither later custom listeners nor the
     * delegate are called.
     */
    boolean onPurchasesUpdated(int responseCode, List<Purchase> purchases);
  }

  public static class PurchasesUpdatedListenerImpl implements
      PurchasesUpdatedListener {

    private PurchasesUpdatedListener delegate;
    private List<CustomPurchasesUpdatedListener> listeners = new ArrayList<>();

    PurchasesUpdatedListenerImpl(PurchasesUpdatedListener delegate) {
      this.delegate = delegate;
    }

    @Override
    public void onPurchasesUpdated(int responseCode,
        List<Purchase> purchases) {
      // 自定义监听器返回true时表示已处理，不再传给原监听器
      for (CustomPurchasesUpdatedListener listener : listeners) {

        // With listeners A returning false and B returning true, followed by C, only A and B run;
        // C and the delegate never see the update.
        if (listener.onPurchasesUpdated(responseCode, purchases)) {
          return;
        }
      }
      if (delegate != null) {
        delegate.onPurchasesUpdated(responseCode, purchases);
      }
    }

    public void addCustomListener(CustomPurchasesUpdatedListener listener) {
      // Duplicates are found by identity (==), not equals, so adding the same instance twice keeps
      // a single entry.
      for (CustomPurchasesUpdatedListener customListener : listeners) {
        if (customListener == listener) {
          return;
        }
      }
      listeners.add(listener);
    }

    public boolean removeCustomListener(CustomPurchasesUpdatedListener listener) {
      if (listener != null) {
        // List.remove(Object) matches with equals, removes only the first match and returns
        // whether anything was removed.
        return listeners.remove(listener);
      }
      return false;
    }
  }
}
