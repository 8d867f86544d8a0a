/*
 * Kept at runtime, so the content classes a holder lists can be read by reflection while the app
 * runs. One holder may list several content classes.
 */
package com.ixriza.im.chat.annotation;

import com.ixriza.im.client.message.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The message contents a view holder shows. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageContentType {
    Class<? extends MessageContent>[] value();
}
