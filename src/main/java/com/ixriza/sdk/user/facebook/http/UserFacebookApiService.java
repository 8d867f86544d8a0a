package com.ixriza.sdk.user.facebook.http;

/**
 * Facebook user API on the userCenter host. Facebook login, register and bind go through the user
 * base API, so no request is declared here yet.
 */
public interface UserFacebookApiService {
}
