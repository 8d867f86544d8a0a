package com.ixriza.sdk.portrait;

import android.app.Activity;
import android.content.Intent;

/**
 * The player's avatar: taken with the camera or picked from the gallery, then uploaded. The host
 * activity hands every activity result here; only the avatar's own request codes are taken.
 */
public class IxriZaAvatar {

    static final int REQUEST_CODE_CAPTURE = 0x5B01;
    static final int REQUEST_CODE_PICK = 0x5B02;

    public static void onAvatarResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_CAPTURE && requestCode != REQUEST_CODE_PICK) {
            return;
        }
    }
}
