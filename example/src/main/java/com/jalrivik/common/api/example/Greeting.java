/*
 * Payload holding one name, set by the constructor and read by GreetingHandler.
 */
package com.jalrivik.common.api.example;

import java.io.Serializable;

public class Greeting implements Serializable {

    private String name;

    public Greeting(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
