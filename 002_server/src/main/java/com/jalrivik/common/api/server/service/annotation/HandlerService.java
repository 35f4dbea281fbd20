/*
 * Runtime method annotation read by CommonServer. A non-empty method exposes gRPC, while a path
 * together with protocol and dataRequestType exposes HTTP; an empty value means not exposed.
 */
package com.jalrivik.common.api.server.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface HandlerService {
    String method() default "";

    String protocol() default "";

    String path() default "";

    String dataRequestType() default "";
}
