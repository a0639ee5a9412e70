package com.lenovo.lsf.trade.callback;

/**
 * Connection-event hook that carries no data; receivers read the shared connector state
 * themselves.
 */
public interface TradeCallback {
    /**
     * Called when a trade service connection event occurs.
     */
    public void onComplete();
}
