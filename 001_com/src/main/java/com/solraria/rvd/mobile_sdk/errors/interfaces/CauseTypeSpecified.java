/*
 * Runtime-retained annotation for fields that ties each annotated field to one
 * SDKExceptionCategory through its type element, so reflection can read that category at run time.
 */
package com.solraria.rvd.mobile_sdk.errors.interfaces;

import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface CauseTypeSpecified {
    public SDKExceptionCategory type();
}
