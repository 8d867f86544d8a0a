/*
 * Sends Adjust exactly one resume, the first time this fragment instance resumes.
 */
package com.ixriza.sdk.report.adjust;

import android.app.Fragment;

import com.adjust.sdk.Adjust;

/**
 * Headless fragment added to the activity that was running when Adjust started. That activity's
 * resume came before the lifecycle callbacks were registered, so the fragment's first resume
 * tells Adjust the app is in the foreground; later resumes and pauses reach Adjust through the
 * lifecycle callbacks.
 */
public class AdjustFragment extends Fragment {

    private boolean resumed;

    /**
     * Fragments need a public no-argument constructor to be recreated.
     */
    public AdjustFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag lives on the instance, so later resumes of this fragment skip Adjust; nothing
        // is sent on pause.
        if (!resumed) {
            resumed = true;
            Adjust.onResume();
        }
    }
}
