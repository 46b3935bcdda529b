// Stand-in for the app store's billing: it lists the offers it was installed with at a price,
// but no purchase and no restore succeeds (the player has not paid).
package com.strict.mkenin.melletia;

import com.badlogic.gdx.pay.GdxPayException;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

public class UnpaidPurchaseManager implements PurchaseManager {
    PurchaseObserver observer;
    PurchaseManagerConfig config;

    @Override
    public String storeName() {
        return "unpaid store";
    }

    @Override
    public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        this.observer = observer;
        this.config = config;
        observer.handleInstall();
    }

    @Override
    public boolean installed() {
        return observer != null;
    }

    @Override
    public void dispose() {
        observer = null;
    }

    @Override
    public void purchase(String identifier) {
        // Every purchase fails here, unlike a real store.
        observer.handlePurchaseError(new GdxPayException("Payment declined"));
    }

    @Override
    public void purchaseRestore() {
        observer.handleRestore(new Transaction[0]);
    }

    @Override
    public Information getInformation(String identifier) {
        if (config == null || config.getOffer(identifier) == null)
            return Information.UNAVAILABLE;
        // Any configured offer gets one fixed price, whereas a real store reports each product's
        // own price.
        return Information.newBuilder().localName(identifier).localPricing("$1.99").priceCurrencyCode("USD")
                .priceInCents(199).build();
    }
}
