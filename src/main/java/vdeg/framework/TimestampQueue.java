/*
 * Keeps values in ascending timestamp order in a circular buffer that doubles when full, so a
 * consumer can take the value matching a given time. add clears everything when a timestamp does
 * not increase, which keeps the order that pollDue relies on. Both time-based polls remove entries
 * from the head and differ only in whether one entry later than the given time may be taken. Every
 * public method locks the instance, and the private helpers assume that lock is held.
 */
package vdeg.framework;

import java.util.Arrays;

/**
 * 带时间戳的队列，队列记录了时间戳和值的映射关系。
 * 调用 {@link #add} 向队列中加入新值，新的时间戳应在队尾时间戳之后，否则先清空队列。
 * <p/>
 * 调用 {@link #pollBefore} 移出时间戳与给定时间戳时间差绝对值最小的值（及其之前的值）。
 * 调用 {@link #pollNearest} 移出时间戳等于或在给定时间戳之前的所有值，返回其中最晚的一个。
 * 调用 {@link #poll} 移出最旧的时间戳与对应的值。
 */
public final class TimestampQueue<V> {
    private static final int DEFAULT_CAPACITY = 10;

    private long[] timestamps;
    private V[] values;

    // 队列可用的最旧的时间戳和值的索引
    private int head;
    // 队列中元素的数量
    private int size;

    public TimestampQueue() {
        this(DEFAULT_CAPACITY);
    }

    public TimestampQueue(int capacity) {
        timestamps = new long[capacity];
        values = newArray(capacity);
    }

    /**
     * Removes every entry at or before now and returns the last one removed, or null when empty.
     * With absoluteBiggest false, the first later entry is also taken when it is strictly closer
     * than the last earlier one: for 10, 20, 30 and now 27 it returns 30 (3 < 7), for now 24 it
     * returns 20 (6 >= 4), and a queue holding only 30 returns 30.
     */
    private V pollDue(long now, boolean absoluteBiggest) {
        V result = null;
        long minAbsolute = Long.MAX_VALUE;
        while (size > 0) {
            long diff = now - timestamps[head];
            // 遇到晚于 now 的时间戳时停止；不要求只取之前的值时，
            // 只要时间差的绝对值还在变小就继续移出
            if (diff < 0 && (absoluteBiggest || -diff >= minAbsolute)) {
                break;
            }
            result = removeFirst();
            // After a later entry is taken this becomes negative, so the next later entry always
            // stops the loop.
            minAbsolute = diff;
        }
        return result;
    }

    /**
     * 插入时间戳后，保持了队列的顺序。
     */
    private void clearIfNotAfter(long timestamp) {
        if (size > 0) {
            int tail = (head + size - 1) % values.length;
            if (timestamp <= timestamps[tail]) {
                clear();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <V> V[] newArray(int size) {
        return (V[]) new Object[size];
    }

    /**
     * 队列已满时把容量扩大为两倍。
     */
    private void ensureCapacity() {
        int cap = values.length;

        if (size < cap) {
            return;
        }

        int newCap = 2 * cap;
        long[] newTimestamps = new long[newCap];
        V[] newValues = newArray(newCap);

        // 从队头开始复制到新数组开头
        int length = cap - head;

        // Unwraps the ring: with capacity 4 and head 3, slot 3 moves to 0 and slots 0 to 2 move to
        // 1 to 3.
        System.arraycopy(timestamps, head, newTimestamps, 0, length);
        System.arraycopy(values, head, newValues, 0, length);

        if (head > 0) {
            System.arraycopy(timestamps, 0, newTimestamps, length, head);
            System.arraycopy(values, 0, newValues, length, head);
        }

        timestamps = newTimestamps;
        values = newValues;
        head = 0;
    }

    /**
     * 在队尾追加时间戳和值。
     */
    private void appendLast(long timestamp, V value) {
        int index = (head + size) % values.length;

        timestamps[index] = timestamp;
        values[index] = value;

        size++;
    }

    private V removeFirst() {
        V result = values[head];
        // 免得 GC Roots 到对象
        values[head] = null;

        head = (head + 1) % values.length;
        size--;

        return result;
    }

    /**
     * 清空队列。
     */
    public synchronized void clear() {
        head = 0;
        size = 0;
        Arrays.fill(values, null);
    }

    /**
     * 向队列中加入新值。
     *
     * @param timestamp 新值的时间戳，不大于队尾时间戳时先清空队列。
     * @param value     新值。
     */
    public synchronized void add(long timestamp, V value) {
        clearIfNotAfter(timestamp);
        ensureCapacity();
        appendLast(timestamp, value);
    }

    /**
     * 移除时间戳与给定时间戳时间差绝对值最小的值及其之前的值。
     *
     * @param timestamp 给定时间戳。
     * @return 时间差最小的值，队列为空时返回 {@code null}。
     */
    public synchronized V pollBefore(long timestamp) {
        return pollDue(timestamp, false);
    }

    /**
     * 移除最旧的时间戳对应的值。
     *
     * @return 如果成功，返回值，否则返回 {@code null}。
     */
    public synchronized V poll() {
        return size == 0 ? null : removeFirst();
    }

    /**
     * 移除时间戳等于或在给定时间戳之前的所有值，返回其中最晚的一个。
     *
     * @param timestamp 给定时间戳。
     */
    public synchronized V pollNearest(long timestamp) {
        return pollDue(timestamp, true);
    }

    /**
     * @return 队列中的元素数量。
     */
    public synchronized int size() {
        return size;
    }
}
