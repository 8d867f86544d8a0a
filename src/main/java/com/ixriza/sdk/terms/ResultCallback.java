package com.ixriza.sdk.terms;

/**
 * The player's answer to the policy terms: exactly one of the two per answer.
 */
public interface ResultCallback {

    void onAccept();

    void onRefuse();
}
