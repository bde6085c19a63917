/*
 * Starts the Spring Boot service and turns on service discovery, Feign clients scanned under
 * com.tormeria, scheduled tasks, RabbitMQ listeners and async methods. MyBatis mappers are scanned
 * from com.tormeria.wisdommedical.mapper.
 */
package com.tormeria;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.amqp.rabbit.annotation.EnableRabbit;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * @Description 项目启动类
 **/
@SpringBootApplication
@EnableDiscoveryClient
@EnableFeignClients(basePackages = {"com.tormeria"})
@EnableScheduling
@MapperScan("com.tormeria.wisdommedical.mapper")
@EnableRabbit
@EnableAsync
public class WisdomMedicalServerApplication {
    public static void main(String[] args) {
        // Uses this class as the configuration source, so component scanning starts at its
        // package, com.tormeria.
        SpringApplication.run(WisdomMedicalServerApplication.class,args);

    }
}
