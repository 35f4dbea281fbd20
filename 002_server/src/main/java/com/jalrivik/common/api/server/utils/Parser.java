/*
 * Converts between JSON text and Java objects through one shared Gson instance. It also builds a
 * typed object from a servlet request, either from the raw body or from the query and form
 * parameters, first reshaping the parameters into JSON. The input and the parsed result are logged
 * at info level.
 */
package com.jalrivik.common.api.server.utils;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Parser {

    private static final Logger LOGGER = LoggerFactory.getLogger(Parser.class);

    /**
     * Public and not final, so any caller can swap the shared instance for a differently
     * configured one.
     */
    public static Gson gson = new Gson();

    public static String toJsonString(Object object) {
        return gson.toJson(object);
    }

    public static <T> T toObject(String jsonString, Class<T> target) {
        return gson.fromJson(jsonString, target);
    }

    public static <T> T requestBodyToObject(HttpServletRequest request, Class<T> target) throws Exception {
        StringBuilder jb = new StringBuilder();
        String line;
        try {
            BufferedReader reader = request.getReader();
            // readLine drops the line terminators, so body lines are concatenated with no
            // separator between them.
            while ((line = reader.readLine()) != null)
                jb.append(line);
        } catch (Exception e) {
            LOGGER.error("[ParserRequest][requestBodyToObject] Got exception while read request", e);
            // Rethrows after logging so the caller still sees the read failure.
            throw e;
        }
        LOGGER.info("[ParserRequest][requestBodyToObject] Map params : {}", jb.toString());
        T object = toObject(jb.toString(), target);
        LOGGER.info("[ParserRequest][requestBodyToObject] Result : {}", toJsonString(object));
        return object;
    }

    public static <T> T requestQueryToObject(HttpServletRequest request, Class<T> target) {
        Map<String, String[]> params = request.getParameterMap();
        HashMap<String, Object> mapParams = new HashMap<>();
        for(String paramName : params.keySet()){
            String[] paramValues = params.get(paramName);
            // single values map to a plain string, repeated ones to an array
            if (paramValues.length == 1){
                mapParams.put(paramName, paramValues[0]);
            }else{
                mapParams.put(paramName, paramValues);
            }
        }
        // For example, ?id=5&tag=a&tag=b becomes {"id":"5","tag":["a","b"]}, and Gson then maps
        // that JSON onto the target's fields.
        String jsonString = toJsonString(mapParams);
        LOGGER.info("[ParserRequest][convertObject] Map params : {}", jsonString);
        T object = toObject(jsonString, target);
        LOGGER.info("[ParserRequest][convertObject] Result : {}", toJsonString(object));
        return object;
    }

}
