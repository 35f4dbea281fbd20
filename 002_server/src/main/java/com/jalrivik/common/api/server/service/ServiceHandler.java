/*
 * Empty class implementing the BaseHandler marker; it adds no behaviour of its own.
 */
package com.jalrivik.common.api.server.service;

import com.jalrivik.common.api.server.BaseHandler;

public class ServiceHandler implements BaseHandler {
}
