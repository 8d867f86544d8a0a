/*
 * Empty marker interface; it declares no members for implementers to provide.
 */
package com.ixriza.im.chat.common;

public interface AppScopeViewModel {
}
