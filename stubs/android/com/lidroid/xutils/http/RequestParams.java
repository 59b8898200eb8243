// Stand-in for com.lidroid.xutils.http.RequestParams of xUtils 2 (not on Maven Central): the body
// fields of a request; files make it a multipart body.
package com.lidroid.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    private final Map<String, Object> bodyParams = new LinkedHashMap<>();

    /**
     * Only file fields exist here; xUtils also takes string fields.
     */
    public void addBodyParameter(String name, java.io.File file) {
        bodyParams.put(name, file);
    }

    public Map<String, Object> getBodyParams() {
        return bodyParams;
    }
}
