/*
 * Holds an immutable set of permissions and dialog texts for PermissionManager, and instances are
 * built only through the nested Builder. The builder checks the set before creating an instance:
 * the permission list must not be empty, and when rationale dialogs are enabled all six texts are
 * required. The manager reads the flag to choose between the dialog flow and a direct system
 * prompt, and it reads the texts as dialog messages and button labels.
 */
package com.ixriza.sdk.component.permission;

import android.text.TextUtils;

public final class PermissionRequestOptions {
    private String[] mPermissions;
    /**
     * Defaults to true, matching the builder, so dialogs are shown unless a caller turns them off.
     */
    private boolean mEnableShowRequestPermissionRationale = true;
    private String mRequestReason;
    private String mRequestReasonBtn;
    private String mDeniedMessage;
    private String mDeniedRetryBtn;
    private String mDeniedCloseBtn;
    private String mDeniedSettingBtn;

    /**
     * Private, so every instance has passed the checks in Builder.build.
     */
    private PermissionRequestOptions(Builder builder) {
        this.mPermissions = builder.mPermissions;
        this.mEnableShowRequestPermissionRationale = builder.mEnableShowRequestPermissionRationale;
        this.mRequestReason = builder.mRequestReason;
        this.mRequestReasonBtn = builder.mRequestReasonBtn;
        this.mDeniedMessage = builder.mDeniedMessage;
        this.mDeniedRetryBtn = builder.mDeniedRetryBtn;
        this.mDeniedCloseBtn = builder.mDeniedCloseBtn;
        this.mDeniedSettingBtn = builder.mDeniedSettingBtn;
    }

    /**
     * Read by PermissionManager.checkPermissions to decide which permissions are still pending.
     */
    public String[] getPermissions() {
        return mPermissions;
    }

    public boolean isEnableShowRequestPermissionRationale() {
        return mEnableShowRequestPermissionRationale;
    }

    /**
     * Used as the message of both the first reason dialog and the retry dialog.
     */
    public String getRequestReason() {
        return mRequestReason;
    }

    public String getRequestReasonBtn() {
        return mRequestReasonBtn;
    }

    /**
     * Message of the dialog that offers the app settings screen.
     */
    public String getDeniedMessage() {
        return mDeniedMessage;
    }

    public String getDeniedRetryBtn() {
        return mDeniedRetryBtn;
    }

    public String getDeniedCloseBtn() {
        return mDeniedCloseBtn;
    }

    public String getDeniedSettingBtn() {
        return mDeniedSettingBtn;
    }

    public static class Builder{
        private String[] mPermissions;
        /**
         * Because this starts as true, a builder given only permissions fails in build unless
         * every text is set or rationale is turned off.
         */
        private boolean mEnableShowRequestPermissionRationale = true;
        private String mRequestReason;
        private String mRequestReasonBtn;
        private String mDeniedMessage;
        private String mDeniedRetryBtn;
        private String mDeniedCloseBtn;
        private String mDeniedSettingBtn;

        public Builder setPermissions(String... permissions) {
            this.mPermissions = permissions;
            return this;
        }

        public Builder setEnableShowRequestPermissionRationale(boolean enable) {
            this.mEnableShowRequestPermissionRationale = enable;
            return this;
        }

        public Builder setRequestReason(String requestReason) {
            this.mRequestReason = requestReason;
            return this;
        }

        public Builder setRequestReasonBtn(String requestReasonBtn) {
            this.mRequestReasonBtn = requestReasonBtn;
            return this;
        }

        public Builder setDeniedMessage(String deniedMessage) {
            this.mDeniedMessage = deniedMessage;
            return this;
        }

        public Builder setDeniedRetryBtn(String deniedRetryBtn) {
            this.mDeniedRetryBtn = deniedRetryBtn;
            return this;
        }

        public Builder setDeniedCloseBtn(String deniedCloseBtn) {
            this.mDeniedCloseBtn = deniedCloseBtn;
            return this;
        }

        public Builder setDeniedSettingBtn(String deniedSettingBtn) {
            this.mDeniedSettingBtn = deniedSettingBtn;
            return this;
        }

        /**
         * For example, setPermissions(CAMERA) alone passes the first check but throws the second
         * exception, since rationale is on by default and no texts are set.
         */
        public PermissionRequestOptions build() {
            if (mPermissions == null || mPermissions.length == 0) {
                throw new IllegalArgumentException("Permissions no found...");
            }
            if (this.mEnableShowRequestPermissionRationale) {
                // TextUtils.isEmpty treats both null and empty strings as missing.
                if (TextUtils.isEmpty(mRequestReason) || TextUtils.isEmpty(mRequestReasonBtn)
                        || TextUtils.isEmpty(mDeniedMessage) || TextUtils.isEmpty(mDeniedCloseBtn)
                        || TextUtils.isEmpty(mDeniedRetryBtn) || TextUtils.isEmpty(mDeniedSettingBtn)) {
                    throw new IllegalArgumentException("Permission rationale messages are no found...");
                }
            }
            return new PermissionRequestOptions(this);
        }
    }
}
