// Stand-in for the release-automation agent's SDK, written from the calls that the actions make.
package com.nolio.platform.shared.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActionDescriptor {
  String name();
  String description();
  String category();
}
