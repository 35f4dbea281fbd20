/*
 * Names four HTTP request methods as enum constants.
 */
package com.jalrivik.common.api.common.constants;

public enum Protocol {
    GET, POST, PUT, DELETE
}
