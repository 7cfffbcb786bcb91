/*
 * Stand-in for ActiveAndroid (com.michaelpardo:activeandroid): @Column marks a stored field; fields
 * sharing a unique group form one UNIQUE constraint with the group's conflict action.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    enum ConflictAction {
        ROLLBACK, ABORT, FAIL, IGNORE, REPLACE
    }

    String name() default "";

    String[] uniqueGroups() default {};

    ConflictAction[] onUniqueConflicts() default {};
}
