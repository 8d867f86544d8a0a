/*
 * Integer codes, zero to five, naming account platforms, declared as annotation constants.
 */
package com.ixriza.sdk.user.base;

public @interface IxriZaAccountPlatform {

    int EMAIL = 0;
    int FACEBOOK = 1;
    int GOOGLE = 2;
    int HUAWEI = 3;
    int QQ = 4;
    int WECHAT = 5;
}
