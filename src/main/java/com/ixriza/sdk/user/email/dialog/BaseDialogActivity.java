/*
 * Hosts the email account screens inside a single activity whose container swaps fragments, with a
 * title bar, a back icon and a close icon. Each open method builds an argument bundle and gets a
 * tagged fragment through findOrCreateFragment. It then replaces the container and pushes a
 * back-stack entry named after the tag. A back-stack listener keeps the back icon visible only
 * while entries exist, and onBackPressed pops entries before finishing. Subclasses set opType, the
 * title and the first fragment after calling onCreate here, because fragmentManager and the title
 * view are assigned there.
 */
package com.ixriza.sdk.user.email.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentManager.OnBackStackChangedListener;
import androidx.fragment.app.FragmentTransaction;

import com.ixriza.sdk.user.email.R;
import com.ixriza.sdk.user.email.dialog.fragment.NotRegisteredFragment;
import com.ixriza.sdk.user.email.dialog.fragment.RegisteredFragment;
import com.ixriza.sdk.user.email.dialog.fragment.ResetPasswordFragment;

public class BaseDialogActivity extends AppCompatActivity implements Navigation {

    /**
     * Argument key for the email string passed to each opened fragment.
     */
    public static final String EMAIL = "email";
    public static final String NEED_VERIFY = "need_verify";
    public static final String TYPE = "type";
    /**
     * Operation code read by subclasses and returned by getType; it stays 0 until a subclass
     * assigns it.
     */
    public int opType;
    protected FragmentManager fragmentManager;
    private View backButton;

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixriza_user_email_base);
        titleView = findViewById(R.id.tv_title);
        fragmentManager = getSupportFragmentManager();
        // The listener field is created with the instance, so it already exists when registered
        // here; it is removed again in onDestroy.
        fragmentManager.addOnBackStackChangedListener(backStackListener);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the icon through the same logic as the system back key: pop one fragment,
                // or finish when the stack is empty.
                onBackPressed();
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole activity however many fragments are stacked.
                finish();
            }
        });
    }

    private OnBackStackChangedListener backStackListener = new BackStackChangedListener();

    // Reuses a fragment already added under the tag (detaching it first), otherwise creates a new one
    protected Fragment findOrCreateFragment(String tag, Class<? extends Fragment> clz) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // If reflective instantiation fails, a blank Fragment is returned, so callers always get a
        // non-null fragment to place.
        if (fragment == null) {
            try {
                fragment = clz.newInstance();
            } catch (Exception e) {
                fragment = new Fragment();
            }
        } else {
            // The found instance is taken out of the manager in its own transaction, so the caller
            // can attach it again with fresh arguments under the same tag.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(fragment).commit();
        }
        return fragment;
    }

    @Override
    public void openRegistered(String email) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = findOrCreateFragment("RegisteredFragment", RegisteredFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString(EMAIL, email);
        fragment.setArguments(bundle);
        ft.replace(R.id.container, fragment, "RegisteredFragment");
        // Each call pushes one entry. After openRegistered the count is 1, one back press pops it
        // to 0, and the next back press finishes the activity.
        ft.addToBackStack("RegisteredFragment");
        ft.commit();
    }

    @Override
    public void openNotRegistered(String email, boolean needVerify) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = findOrCreateFragment("NotRegisteredFragment", NotRegisteredFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString(EMAIL, email);
        // The fragment receives this flag under NEED_VERIFY alongside the email.
        bundle.putBoolean(NEED_VERIFY, needVerify);
        fragment.setArguments(bundle);
        ft.replace(R.id.container, fragment, "NotRegisteredFragment");
        ft.addToBackStack("NotRegisteredFragment");
        ft.commit();
    }

    @Override
    public void openResetPwd(String email) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = findOrCreateFragment("ResetPasswordFragment", ResetPasswordFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString(EMAIL, email);
        fragment.setArguments(bundle);
        ft.replace(R.id.container, fragment, "ResetPasswordFragment");
        ft.addToBackStack("ResetPasswordFragment");
        ft.commit();
    }

    @Override
    public int getType() {
        return opType;
    }

    @Override
    public void onBackPressed() {
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    private void updateBackButtonVisibility() {
        // Runs after every back-stack change. Before the first change, the icon's state comes from
        // the layout or from showBackButton.
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() == 0) {
            backButton.setVisibility(View.INVISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    private class BackStackChangedListener implements OnBackStackChangedListener {

        @Override
        public void onBackStackChanged() {
            updateBackButtonVisibility();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fragmentManager != null) {
            fragmentManager.removeOnBackStackChangedListener(backStackListener);
        }
    }

    protected void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * Forces the icon visible; the next back-stack change resets it by the entry count.
     */
    protected void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }
}
