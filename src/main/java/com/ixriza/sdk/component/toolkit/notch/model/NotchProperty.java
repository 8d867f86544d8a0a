package com.ixriza.sdk.component.toolkit.notch.model;

import com.ixriza.sdk.component.util.notch.model.InnerNotchProperty;

/**
 * Toolkit name of InnerNotchProperty: same fields, same toString.
 */
public class NotchProperty extends InnerNotchProperty {
}
