/*
 * Writes a BaseResponse to a servlet response as a JSON line, using the status code carried inside
 * the response object as the HTTP status.
 */
package com.jalrivik.common.api.server.utils;

import com.jalrivik.common.api.common.base.BaseResponse;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.http.HttpServletResponse;

public class ApiUtils {

    public static <T extends Serializable> void buildResponse(HttpServletResponse res, BaseResponse<T> data) throws IOException {
        res.setContentType("application/json");
        // Status and content type are set before the body is written, because the servlet
        // container ignores them once the response is committed.
        res.setStatus(data.getStatusCode());
        res.getWriter().println(Parser.toJsonString(data));
    }

}
