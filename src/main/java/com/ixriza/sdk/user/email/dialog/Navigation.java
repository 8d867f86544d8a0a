/*
 * Lets the email pages move to one another and close without knowing the hosting activity. getType
 * tells a page which flow it is part of.
 */
package com.ixriza.sdk.user.email.dialog;

/**
 * What the email pages ask of the activity hosting them.
 */
public interface Navigation {

    void openRegistered(String email);

    void openNotRegistered(String email, boolean needVerify);

    void openResetPwd(String email);

    /**
     * 1 new game, 2 bind, 3 login, 4 switch (see EmailDialog).
     */
    int getType();

    void finish();
}
