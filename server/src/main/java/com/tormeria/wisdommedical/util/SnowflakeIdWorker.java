/*
 * Generates 64-bit IDs from the milliseconds since a fixed epoch, a data centre ID, a worker ID
 * and a sequence that counts within each millisecond. nextId is synchronized, so sequence and
 * lastTimestamp are shared state guarded by the instance lock.
 */
package com.tormeria.wisdommedical.util;

import org.springframework.stereotype.Component;

/**
 * 雪花算法ID生成器：41位毫秒时间戳 + 5位数据中心ID + 5位机器ID + 12位序列号
 */
@Component
public class SnowflakeIdWorker {

    /** 开始时间截 (2020-01-01) */
    private static final long TWEPOCH = 1577836800000L;

    private static final long WORKER_ID_BITS = 5L;

    private static final long DATACENTER_ID_BITS = 5L;

    private static final long SEQUENCE_BITS = 12L;

    private static final long WORKER_ID_SHIFT = SEQUENCE_BITS;

    /**
     * The resulting layout puts the sequence in bits 0 to 11, the worker at bit 12, the data
     * centre at bit 17 and the timestamp from bit 22 up.
     */
    private static final long DATACENTER_ID_SHIFT = SEQUENCE_BITS + WORKER_ID_BITS;

    private static final long TIMESTAMP_LEFT_SHIFT = SEQUENCE_BITS + WORKER_ID_BITS + DATACENTER_ID_BITS;

    /**
     * This equals 4095, the largest 12-bit value.
     */
    private static final long SEQUENCE_MASK = ~(-1L << SEQUENCE_BITS);

    /**
     * Both IDs are fixed at zero, so those ten bits are always 0.
     */
    private final long workerId = 0L;

    private final long datacenterId = 0L;

    private long sequence = 0L;

    private long lastTimestamp = -1L;

    /**
     * 获得下一个ID (线程安全)
     */
    public synchronized long nextId() {
        long timestamp = System.currentTimeMillis();
        if (timestamp < lastTimestamp) {
            // 时钟回拨：沿用上次时间戳继续递增序列
            timestamp = lastTimestamp;
        }
        if (lastTimestamp == timestamp) {
            // Within one millisecond the sequence counts 0 to 4095. At 4096 the mask wraps it to
            // 0, which forces the wait below, so at most 4096 IDs share a millisecond.
            sequence = (sequence + 1) & SEQUENCE_MASK;
            if (sequence == 0) {
                // 毫秒内序列溢出，阻塞到下一个毫秒
                while ((timestamp = System.currentTimeMillis()) <= lastTimestamp) {
                    Thread.yield();
                }
            }
        } else {
            // A new millisecond restarts the sequence at 0.
            sequence = 0L;
        }
        lastTimestamp = timestamp;
        return ((timestamp - TWEPOCH) << TIMESTAMP_LEFT_SHIFT)
                | (datacenterId << DATACENTER_ID_SHIFT)
                | (workerId << WORKER_ID_SHIFT)
                | sequence;
    }
}
