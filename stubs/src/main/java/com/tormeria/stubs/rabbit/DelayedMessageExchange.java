// Stand-in for RabbitMQ's delayed-message exchange plugin (no registry serves it), on the in-memory broker rabbitmq-mock.
package com.tormeria.stubs.rabbit;

import com.github.fridujo.rabbitmq.mock.AmqArguments;
import com.github.fridujo.rabbitmq.mock.ReceiverRegistry;
import com.github.fridujo.rabbitmq.mock.exchange.MockDirectExchange;
import com.rabbitmq.client.AMQP;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Holds each message for its {@code x-delay} header (milliseconds), then routes it as a direct exchange. */
public class DelayedMessageExchange extends MockDirectExchange {

    public static final String TYPE = "x-delayed-message";

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "delayed-exchange");
        t.setDaemon(true);
        return t;
    });

    public DelayedMessageExchange(String name, AmqArguments arguments, ReceiverRegistry receiverRegistry) {
        super(name, arguments, receiverRegistry);
    }

    @Override
    public boolean publish(String previousExchangeName, String routingKey, AMQP.BasicProperties props, byte[] body) {
        Object delay = props == null || props.getHeaders() == null ? null : props.getHeaders().get("x-delay");
        long millis = delay == null ? 0 : Long.parseLong(delay.toString());
        if (millis <= 0) {
            return super.publish(previousExchangeName, routingKey, props, body);
        }
        TIMER.schedule(() -> super.publish(previousExchangeName, routingKey, props, body), millis, TimeUnit.MILLISECONDS);
        return true;
    }
}
