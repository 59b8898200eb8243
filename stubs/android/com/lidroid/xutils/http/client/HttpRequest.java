// Stand-in for com.lidroid.xutils.http.client.HttpRequest of xUtils 2 (not on Maven Central):
// only its HttpMethod enum is used.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }
}
