/*
 * Lets the game pick a gallery image, crop it to a square, save it and report the saved path to
 * Unity. openAlbum launches the picker through JumpActivity with request code ALBUM; the chosen
 * URI returns through onActivityResult, which launches the crop intent with code RESULT; the
 * cropped bitmap from the result extras is written to a fixed file under cropPath, and that path
 * is sent to PlatformCallReceiver.OnPhotoBack. Each step passes through a JumpActivity that
 * finishes after its result.
 */
package io.github.sytabex.onemtjni;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class PhotoPicker {
    private static final String CROP_NAME = "temp.png";
    private static final String IMAGES_FOLDER = "images";
    private static final String IMAGE_UNSPECIFIED = "image/*";
    private String cropPath;
    private static PhotoPicker instnace;

    /**
     * Built from the current activity's package name when the class is first initialised, so the
     * class must not be used before Unity has set its current activity.
     */
    private static final String PERSISTANT_PATH = "/Android/data/" + Jni.GetGameActivity().getPackageName() + "/files";

    private final static String LOG_TAG = "Unity3d PhotoService";

    /**
     * For package a.b the folder is <external storage root>/Android/data/a.b/files/images.
     */
    private PhotoPicker() {
        cropPath = Environment.getExternalStorageDirectory().getAbsolutePath() + PERSISTANT_PATH + "/" + IMAGES_FOLDER;
    }

    static PhotoPicker getInstnace() {
        if (instnace == null)
        {
            instnace = new PhotoPicker();
        }
        return instnace;
    }

    /**
     * Wraps an ACTION_PICK intent for images in a JumpActivity launch, which receives the picked
     * result and hands it back here.
     */
    void openAlbum() {
        Log.e(LOG_TAG, "openAlbum");
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        Intent opIntent = new Intent(Jni.GetGameActivity(), JumpActivity.class);
        opIntent.putExtra(JumpActivity.OpKeyName, JumpActivity.ALBUM);
        opIntent.putExtra(JumpActivity.OpValueName, intent);
        Jni.GetGameActivity().startActivity(opIntent);
    }



    /**
     * Requests a 1:1 crop scaled to 100 by 100 pixels with return-data, so the bitmap comes back
     * in the result extras under "data".
     */
    @SuppressWarnings("deprecation")
    private void startPhotoZoom(Uri uri) {

        Log.e(LOG_TAG, "startPhotoZoom:" + uri.toString());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        Intent opIntent = new Intent(Jni.GetGameActivity(), JumpActivity.class);
        opIntent.putExtra(JumpActivity.OpKeyName, JumpActivity.RESULT);
        opIntent.putExtra(JumpActivity.OpValueName, intent);
        Jni.GetGameActivity().startActivity(opIntent);
    }

    /**
     * Creates the folder when needed and overwrites the same file on every call, so each new photo
     * replaces the last; returns false for a null bitmap or a write error, while a failing close
     * still throws IOException.
     */
    private boolean SaveBitmap(Bitmap bitmap) throws IOException {
        Log.e(LOG_TAG, "SaveBitmap");
        if (bitmap == null)
            return false;
        FileOutputStream fos = null;
        try {
            File file = new File(cropPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            fos = new FileOutputStream(cropPath + "/" + CROP_NAME);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            Log.e(LOG_TAG, "SaveBitmap:" + cropPath + "/" + CROP_NAME);
            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        } finally {
            if (fos !=null) {
                fos.close();
            }
        }
        return false;
    }

    /**
     * Acts only on the two PhotoPicker request codes; other codes, including the 0 that
     * JumpActivity uses when no app can handle an intent, do nothing. A null data, URI, extras or
     * bitmap ends the chain without a callback.
     */
    @SuppressWarnings("deprecation")
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if(requestCode == JumpActivity.ALBUM) {
                Log.e(LOG_TAG, "onActivityResult:ALBUM");
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        startPhotoZoom(uri);
                    }
                }
            } else if(requestCode == JumpActivity.RESULT) {
                Log.e(LOG_TAG, "onActivityResult:RESULT");
                if (data == null) {
                    return ;
                }
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap bitmap = extras.getParcelable("data");
                    if(bitmap != null ) {
                        if (SaveBitmap(bitmap)) {
                            // Unity receives only the saved file path, not the image bytes.
                            UnityPlayer.UnitySendMessage(Jni.CALL_UNITY_OBJECT_PLATFORMCALLRECEIVER, Jni.CALL_UNITY_OBJECT_PLATFORMCALLRECEIVER_ONPHOTOBACK, cropPath + "/" + CROP_NAME);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions here, including an IOException thrown by SaveBitmap, are logged and not
            // passed on.
            Log.e(LOG_TAG, e.getMessage());
        }
    }

}
