/*
 * Stand-in for xUtils 2's com.lidroid.xutils.db.annotation.Id (not served by any registry), written
 * from the app's calls alone: marks the entity field that DbUtils uses as the table's primary key.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
