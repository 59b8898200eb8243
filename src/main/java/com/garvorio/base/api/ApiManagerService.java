package com.garvorio.base.api;

import com.garvorio.base.bean.FunctionSwitch;
import com.garvorio.base.bean.SystemConfig;

import h.q.e_2;
import h.q.q;

import java.util.List;

import rx.Observable;

/*
 * api 服务.
 */
public interface ApiManagerService {

    /**
     * These paths are relative to the ApiManager base URL, which ends in "/api/".
     */
    @e_2("v1/system-config/find-name")
    Observable<SystemConfig> getSystemConfigByNmae(@q("name") String name);

    @e_2("v1/front/functionswitch")
    Observable<List<FunctionSwitch>> getFunctionSwitch(@q("platform") String platform, @q("version") Long version);
}
