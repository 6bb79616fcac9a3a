// Stand-in for Firebase Realtime Database's IgnoreExtraProperties annotation (no registry serves
// the Firebase SDK): marks a model whose unknown children DataSnapshot.getValue skips.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
