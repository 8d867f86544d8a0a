/*
 * Gson TypeToken subclass whose getType gives List<SubscriptionInfo>, used to parse the
 * subscription query response. The outer reference is only stored.
 */
package com.ixriza.sdk.billing.internal.api;

import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.billing.model.SubscriptionInfo;

import java.util.List;

class SubscriptionListType extends TypeToken<List<SubscriptionInfo>> {

    final SubscriptionsObserver outer;

    SubscriptionListType(SubscriptionsObserver outer) {
        super();
        this.outer = outer;
    }
}
