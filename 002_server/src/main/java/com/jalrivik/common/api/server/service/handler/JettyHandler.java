/*
 * HTTP servlet that routes GET, POST, PUT and DELETE requests to registered handler methods. It
 * looks up the full request URI and then the HTTP method name, and builds a BaseRequest from the
 * query string or the body. It then invokes the handler reflectively and writes out the
 * BaseResponse. Unknown paths get 404, and known paths whose HTTP method has no handler get 405.
 */
package com.jalrivik.common.api.server.service.handler;

import com.jalrivik.common.api.common.base.BaseRequest;
import com.jalrivik.common.api.common.base.BaseResponse;
import com.jalrivik.common.api.common.constants.Protocol;
import com.jalrivik.common.api.server.server.GlobalServlet;
import com.jalrivik.common.api.server.service.handler.executor.MethodHandler;
import com.jalrivik.common.api.server.utils.ApiUtils;
import com.jalrivik.common.api.server.utils.Parser;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JettyHandler extends HttpServlet {
    private final static Logger LOGGER = LoggerFactory.getLogger(JettyHandler.class);

    /**
     * Any failure while parsing, invoking or checking the result becomes a response with status
     * 500; the exception is not rethrown.
     */
    private <T extends Serializable> BaseResponse handlerProcess(HttpServletRequest req, MethodHandler methodHandler) {
        BaseResponse dataResponse = new BaseResponse();
        try {
            String pathInfo = req.getPathInfo();
            // The Authorization header value is passed to the handler unchanged, or null when the
            // header is absent.
            String token = req.getHeader("Authorization");
            BaseRequest<T> dataRequest;
            // GET reads the data object from query parameters, and every other method reads it
            // from the body, both as the class named by dataRequestType.
            if (req.getMethod().equals(Protocol.GET.name())) {
                T data = (T) Parser.requestQueryToObject(req, methodHandler.getDataRequestType());
                dataRequest = new BaseRequest(token, pathInfo, data);
            } else {
                T data = (T) Parser.requestBodyToObject(req, methodHandler.getDataRequestType());
                dataRequest = new BaseRequest(token, pathInfo, data);
            }
            dataResponse = (BaseResponse) methodHandler.getMethod().invoke(methodHandler.getHandle(), dataRequest);
            // A null return would otherwise fail when the status is read; throwing sends it to the
            // catch, which builds a fresh response.
            if (dataResponse == null) {
                throw new Exception("Service mapping return null");
            }
            // Status 0 means the handler left it unset, so it defaults to 200; any status the
            // handler chose is kept.
            if (dataResponse.getStatusCode() == 0) {
                dataResponse.setStatusCode(HttpServletResponse.SC_OK);
            }
        } catch (Exception e) {
            // dataResponse is null here only when the handler returned null, because it starts as
            // a new object.
            if (dataResponse == null) {
                dataResponse = new BaseResponse();
            }
            dataResponse.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        return dataResponse;
    }

    private void handlerRequest(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        long start = System.currentTimeMillis();

        // Keys are compared with the whole request URI, which excludes the query string, so
        // /user?id=1 looks up /user.
        HashMap<String, MethodHandler> protoMapping = GlobalServlet.getProtoMapping(req.getRequestURI());
        if (protoMapping == null) {
            LOGGER.error("[JettyHandler] {} not handle", req.getServletPath());
            ApiUtils.buildResponse(resp, new BaseResponse(HttpServletResponse.SC_NOT_FOUND, null));
            return;
        }

        // The protocol registered in HandlerService must equal the HTTP method name, such as GET,
        // for the handler to be found here.
        MethodHandler methodHandler = protoMapping.get(req.getMethod());
        if (methodHandler == null) {
            LOGGER.error("[JettyHandler] {} with method {} not handle", req.getServletPath(), req.getMethod());
            ApiUtils.buildResponse(resp, new BaseResponse(HttpServletResponse.SC_METHOD_NOT_ALLOWED, null));
            return;
        }

        BaseResponse dataResponse = handlerProcess(req, methodHandler);

        ApiUtils.buildResponse(resp, dataResponse);

        // Only dispatched requests reach this timing log; 404 and 405 replies return before it.
        LOGGER.info("{} {} TIME {}", req.getRequestURI(), req.getMethod(), System.currentTimeMillis() - start);
    }

    /**
     * GET, POST, PUT and DELETE share one dispatch path; other verbs keep HttpServlet's default
     * handling.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        handlerRequest(req, resp);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        handlerRequest(req, resp);
    }

    @Override
    protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        handlerRequest(req, resp);
    }

    @Override
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        handlerRequest(req, resp);
    }
}
