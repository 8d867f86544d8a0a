/*
 * openPictureSelector adds a fragment with no UI that carries the callback and the count. The
 * fragment launches the system picker from onCreate, copies the returned content URIs into the app
 * cache, delivers the paths once and then removes itself.
 */
package com.ixriza.sdk.component.pictureselector;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixriza.sdk.component.util.IOUtil;
import com.ixriza.sdk.component.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick images with the system picker and hands back local copies of them. The
 * result comes through a headless fragment, so the activity must be a FragmentActivity.
 */
public class PictureSelector {

    public static final int TYPE_IMAGE = 1;

    private static final String TAG = "PictureSelector";
    private static final String FRAGMENT_TAG = "ixriza_picture_selector";
    private static final int REQUEST_CODE = 8889;

    /**
     * hasPermission is called with true before the picker opens, then getPaths once with the
     * chosen paths, which may be an empty list.
     */
    public interface GetPathsCallback {
        void getPaths(List<String> paths);

        void hasPermission(boolean result);
    }

    /**
     * Opens the picker for up to maxCount pictures (type TYPE_IMAGE). The system picker needs no
     * storage permission and offers no camera, so showCamera is not used.
     */
    public static void openPictureSelector(Activity activity, int type, int maxCount, boolean showCamera, GetPathsCallback callback) {
        // Without a FragmentActivity there is no fragment manager to host PickFragment, so nothing
        // opens and the callback never fires.
        if (!(activity instanceof FragmentActivity) || callback == null) {
            LogUtil.e(TAG, "a FragmentActivity and a callback are needed");
            return;
        }
        // Always true, and sent before the picker opens, so callers waiting on it proceed at once.
        callback.hasPermission(true);
        PickFragment fragment = new PickFragment();
        // Set before the fragment is added, so onCreate can read them.
        fragment.maxCount = maxCount;
        fragment.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * Public with a no-argument constructor so the fragment manager can re-create it; its fields
     * are not saved, so a re-created instance has no callback.
     */
    public static class PickFragment extends Fragment {
        int maxCount;
        GetPathsCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // True only for a re-created instance, which removes itself instead of opening a
            // second picker.
            if (callback == null) {
                remove();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // Multiple selection is asked for only when maxCount is above 1; any extra items that
            // come back are trimmed below.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
            startActivityForResult(intent, REQUEST_CODE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Foreign request codes and results arriving after the callback was cleared are
            // ignored.
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            List<String> paths = new ArrayList<>();
            // A cancelled picker or missing data falls through with an empty list, so the callback
            // still fires.
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<Uri> uris = new ArrayList<>();
                // A multi-select result comes as ClipData; a single pick may come only through
                // getData.
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
                for (Uri uri : uris) {
                    // Example: maxCount 3 with 5 picked copies URIs in order until 3 copies
                    // succeed; a URI that fails to copy is skipped and the next one is tried.
                    if (paths.size() >= maxCount) {
                        break;
                    }
                    // The copy runs on the main thread, since onActivityResult does.
                    String path = copyToCache(requireContext(), uri);
                    if (path != null) {
                        paths.add(path);
                    }
                }
            }
            GetPathsCallback cb = callback;
            // Clearing the field first makes delivery happen once, and the fragment no longer
            // holds the callback once it is removed.
            callback = null;
            remove();
            cb.getPaths(paths);
        }

        private void remove() {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * The name is the time in milliseconds plus the URI's hash, always ending in .jpg; returns
     * null when the URI cannot be opened or the copy fails.
     */
    private static String copyToCache(Context context, Uri uri) {
        File dir = new File(context.getCacheDir(), "picture_selector");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + Math.abs(uri.hashCode()) + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            IOUtil.copy(in, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.e(TAG, "copy failed: " + e.getMessage());
            return null;
        }
    }
}
