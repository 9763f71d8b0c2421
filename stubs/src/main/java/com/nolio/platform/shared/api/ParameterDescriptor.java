// Stand-in for the release-automation agent's SDK, written from the calls that the actions make.
package com.nolio.platform.shared.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ParameterDescriptor {
  String name();
  String description();
  boolean out();
  boolean in();
  boolean nullable() default true;
  int order() default 0;
  String defaultValueAsString() default "";
}
