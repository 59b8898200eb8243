/*
 * Declares the two GET endpoints that ApiManager uses; each sends its arguments as query
 * parameters and returns an RxJava Observable of the parsed response.
 */
package com.garvorio.base.api;

import com.garvorio.base.bean.FunctionSwitch;
import com.garvorio.base.bean.SystemConfig;

import retrofit2.http.GET;
import retrofit2.http.Query;

import java.util.List;

import rx.Observable;

/*
 * api 服务.
 */
public interface ApiManagerService {

    @GET("v1/system-config/find-name")
    Observable<SystemConfig> getSystemConfigByNmae(@Query("name") String name);

    @GET("v1/front/functionswitch")
    Observable<List<FunctionSwitch>> getFunctionSwitch(@Query("platform") String platform, @Query("version") Long version);
}
