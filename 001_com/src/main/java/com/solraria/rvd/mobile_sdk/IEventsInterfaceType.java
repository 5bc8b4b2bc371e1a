/*
 * Runtime-retained annotation that tags a method with a single IEventsInterface.Event, readable
 * through reflection while the program runs.
 */
package com.solraria.rvd.mobile_sdk;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface IEventsInterfaceType {
    IEventsInterface.Event event();
}
