/*
 * Marks a field to be copied to and from a Bundle under a key, and is read reflectively at
 * runtime.
 */
package com.zaltatro.android.ringtone.autogc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SaveBundle {

    String tag();

    ValueType type();
}
