/*
 * Builds a single JedisCluster bean from the comma-separated redis.cluster.nodes property, turning
 * each trimmed host:port entry into a HostAndPort seed. Spring calls close on the bean at
 * shutdown.
 */
package com.tormeria.wisdommedical.config;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;

/**
 * @Description JedisCluster，节点取自配置 redis.cluster.nodes（host:port,host:port）
 **/
@Configuration
public class JedisClusterConfig {

    @Bean(destroyMethod = "close")
    public JedisCluster jedisCluster(@Value("${redis.cluster.nodes}") String nodes) {
        // HashSet drops repeated entries, so a host:port listed twice is added once.
        Set<HostAndPort> hostAndPorts = new HashSet<>();
        for (String node : nodes.split(",")) {
            // trim allows spaces after commas, e.g. "a:6379, b:6379".
            hostAndPorts.add(HostAndPort.from(node.trim()));
        }
        return new JedisCluster(hostAndPorts);
    }
}
