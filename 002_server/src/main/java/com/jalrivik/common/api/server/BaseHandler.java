/*
 * Marker type that every object passed to CommonServer.register must implement.
 */
package com.jalrivik.common.api.server;

public interface BaseHandler {
}
