// Stand-in for Firebase Realtime Database's Exclude annotation (no registry serves the Firebase SDK):
// a field or getter so marked is neither written by setValue nor filled by DataSnapshot.getValue.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Exclude {
}
