/*
 * Runtime-retained annotation that ties a method to one IEventsInterface.Event, so the event can
 * be read through reflection while the program runs.
 */
package com.solraria.rvd.mobile_sdk;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target ( ElementType.METHOD )
@Retention ( RetentionPolicy.RUNTIME )
@Documented
@Inherited
@Deprecated
public @interface IEventsInterfaceType {
    IEventsInterface.Event event();
}
