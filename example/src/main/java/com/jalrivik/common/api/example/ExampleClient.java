/*
 * Command-line client that sends a gRPC "hello" call with a Greeting for each name after host and
 * port, and prints the code, message and data of each answer.
 */
package com.jalrivik.common.api.example;

import com.jalrivik.common.api.client.service.AbstractService;
import com.jalrivik.common.api.common.base.BaseResponse;

public class ExampleClient extends AbstractService {

    public ExampleClient(String ip, int port) {
        super(ip, port, 1);
    }

    public BaseResponse<String> hello(String name) {
        // The method name must match GreetingHandler's mapping; a Greeting of "World" gets the
        // data "Hello, World".
        return client.sendRequest("hello", new Greeting(name));
    }

    public static void main(String[] args) {
        if (args.length < 3) {
            System.out.println("Usage: ExampleClient HOST PORT NAME...");
            return;
        }
        ExampleClient exampleClient = new ExampleClient(args[0], Integer.parseInt(args[1]));
        for (int i = 2; i < args.length; i++) {
            BaseResponse<String> response = exampleClient.hello(args[i]);
            System.out.println(response.getResponseCode() + " " + response.getMessage() + " " + response.getData());
        }
        exampleClient.client.shutdownChanel();
    }
}
