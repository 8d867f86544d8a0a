package com.ixriza.sdk.service.eventbus;

/**
 * Posted once the security password was checked by the server and its sptoken saved.
 */
public class VerifySecurityPwdSuccessEvent {
}
