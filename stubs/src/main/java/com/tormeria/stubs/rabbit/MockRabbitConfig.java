// Stand-in for the RabbitMQ broker: the in-memory broker rabbitmq-mock, with the delayed-message exchange type.
package com.tormeria.stubs.rabbit;

import com.github.fridujo.rabbitmq.mock.MockConnectionFactory;
import com.github.fridujo.rabbitmq.mock.exchange.MockExchangeCreator;

import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.amqp.RabbitAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/** Wired in by META-INF/spring.factories whenever the stubs are on the classpath. */
@Configuration
@AutoConfigureBefore(RabbitAutoConfiguration.class)
public class MockRabbitConfig {

    @Bean
    public ConnectionFactory connectionFactory() {
        return new CachingConnectionFactory(new MockConnectionFactory().withAdditionalExchange(
                MockExchangeCreator.creatorWithExchangeType(DelayedMessageExchange.TYPE, DelayedMessageExchange::new)));
    }
}
