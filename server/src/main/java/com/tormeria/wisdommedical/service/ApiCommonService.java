/*
 * Publishes one SOAP operation, commonApi, that takes an XML string and returns a string.
 */
package com.tormeria.wisdommedical.service;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * 接口服务
 */
@WebService
public interface ApiCommonService {
    @WebMethod(operationName = "commonApi")
    String commonApi(@WebParam(name = "xml") String xml);
}
