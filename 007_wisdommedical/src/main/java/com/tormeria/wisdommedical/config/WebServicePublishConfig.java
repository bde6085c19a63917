package com.tormeria.wisdommedical.config;

import com.tormeria.wisdommedical.service.ApiCommonService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.xml.ws.Endpoint;

import org.apache.cxf.bus.spring.SpringBus;
import org.apache.cxf.jaxws.EndpointImpl;
import org.apache.cxf.transport.servlet.CXFServlet;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WebServicePublishConfig {

    @Resource
    private ApiCommonService apiCommonService;

    @Resource
    @Qualifier("cxf")
    private SpringBus bus;
    @Bean
    public ServletRegistrationBean wsServlet (){
        return new ServletRegistrationBean(new CXFServlet(), "/ws/*");
    }

    @Bean
    public Endpoint[] endpoint() {
        List<Endpoint> endpointList = new ArrayList<>();
        EndpointImpl endpoint = new EndpointImpl(bus, apiCommonService);
        String simpleName = apiCommonService.getClass().getSimpleName();
        if (simpleName.endsWith("Impl")) {
            // Strips a trailing "Impl" from the runtime class name. For example,
            // ApiCommonServiceImpl (21 characters) loses its last 4 and is published as
            // /ApiCommonService.
            simpleName = simpleName.substring(0, simpleName.length() - 4);
        }
        endpoint.publish("/" + simpleName);
        endpointList.add(endpoint);
        // The array always holds exactly one endpoint here.
        return endpointList.toArray(new Endpoint[0]);
    }
}
