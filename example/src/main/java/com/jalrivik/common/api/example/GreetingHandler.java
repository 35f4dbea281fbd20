/*
 * Answers greetings over three routes, gRPC method hello, GET /hello and POST /hello, each reading
 * a Greeting and returning "Hello, " plus its name with status 200.
 */
package com.jalrivik.common.api.example;

import com.jalrivik.common.api.common.base.BaseRequest;
import com.jalrivik.common.api.common.base.BaseResponse;
import com.jalrivik.common.api.server.service.ServiceHandler;
import com.jalrivik.common.api.server.service.annotation.HandlerService;
import com.jalrivik.common.api.server.service.annotation.HandlerServiceClass;

@HandlerServiceClass
public class GreetingHandler extends ServiceHandler {

    @HandlerService(method = "hello", path = "/hello", protocol = "GET", dataRequestType = "com.jalrivik.common.api.example.Greeting")
    public BaseResponse hello(BaseRequest<Greeting> request) {
        return new BaseResponse<>(200, "Hello, " + request.getData().getName());
    }

    @HandlerService(path = "/hello", protocol = "POST", dataRequestType = "com.jalrivik.common.api.example.Greeting")
    public BaseResponse helloPost(BaseRequest<Greeting> request) {
        // POST reuses the GET logic, so both routes give the same answer; a null name yields
        // "Hello, null".
        return hello(request);
    }
}
