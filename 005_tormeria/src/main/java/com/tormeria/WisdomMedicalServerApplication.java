/*
 * Starts the Spring Boot application with service discovery, Feign clients under com.tormeria,
 * scheduled tasks, RabbitMQ listeners and MyBatis mapper scanning of the mapper package enabled;
 * main passes this class and the arguments to SpringApplication.run.
 */
package com.tormeria;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.amqp.rabbit.annotation.EnableRabbit;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * <p>
 * 描述：启动类
 * </p>
 *
 */
@SpringBootApplication
@EnableDiscoveryClient
@EnableFeignClients("com.tormeria")
//自动扫描配了@Scheduled注解的类
@EnableScheduling
@MapperScan("com.tormeria.wisdommedical.mapper")
@EnableRabbit
public class WisdomMedicalServerApplication {

    public static void main(String[] args) {
        SpringApplication.run(WisdomMedicalServerApplication.class, args);
    }

}
