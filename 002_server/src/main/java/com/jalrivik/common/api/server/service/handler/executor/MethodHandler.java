/*
 * Holds a receiver object, a reflective Method to invoke on it, and optionally the class that a
 * request payload should be parsed into. All three fields can be replaced through setters after
 * construction.
 */
package com.jalrivik.common.api.server.service.handler.executor;

import java.io.Serializable;
import java.lang.reflect.Method;

public class MethodHandler<T extends Serializable> {

    private Object handle;
    private Method method;
    /**
     * Bounded by Serializable, so only serializable payload types can be named here. It stays null
     * when the two-argument constructor is used.
     */
    private Class<T> dataRequestType;

    public MethodHandler(Object handle, Method method) {
        this.handle = handle;
        this.method = method;
    }

    public MethodHandler(Object handle, Method method, Class<T> dataRequestType) {
        this.handle = handle;
        this.method = method;
        this.dataRequestType = dataRequestType;
    }

    public Object getHandle() {
        return handle;
    }

    public void setHandle(Object handle) {
        this.handle = handle;
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public Class<T> getDataRequestType() {
        return dataRequestType;
    }

    public void setDataRequestType(Class<T> dataRequestType) {
        this.dataRequestType = dataRequestType;
    }
}
