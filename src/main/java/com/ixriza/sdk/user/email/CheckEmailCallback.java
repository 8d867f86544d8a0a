/*
 * Declares the success hook of the email check: a subclass receives the three flags the check
 * reports, in this order.
 */
package com.ixriza.sdk.user.email;

import com.ixriza.sdk.user.base.UserApiActionCallback;

/**
 * Result of the email check: whether a passport exists for the address, whether it is already in
 * this project, and whether registering it needs an emailed code.
 */
public abstract class CheckEmailCallback extends UserApiActionCallback {

    protected abstract void onSuccess(boolean emailBinded, boolean binded, boolean needVerify);
}
