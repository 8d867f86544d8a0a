/*
 * A method marker kept at runtime. tag and title have no defaults, so every use must give both,
 * while confirm and priority may be left out.
 */
package com.ixriza.im.chat.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A long-press menu action: a method (View itemView, UiMessage message) of a view holder. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MessageContextMenuItem {
    String tag();

    String title();

    /** Ask before running the action. */
    boolean confirm() default false;

    /** Lower first. */
    int priority() default 0;
}
