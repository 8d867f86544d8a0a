/*
 * Contract for a Java object exposed to page script in a SocialWebView, with a binding lifecycle
 * and activity-result forwarding.
 */
package com.ixriza.sdk.social.web;

import android.app.Activity;
import android.content.Intent;

public interface IJsInterface {

    String getJsInterfaceName();

    void bind(Activity activity, SocialWebView socialWebView);

    void unbind();

    void onActivityResult(int requestCode, int resultCode, Intent data);

}
