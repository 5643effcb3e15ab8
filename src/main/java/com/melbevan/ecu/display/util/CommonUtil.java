/*
 * Formats text for the gate display by breaking a space-separated message into lines of a fixed
 * number of words, using a counting consumer to number each word as it is appended.
 */
package com.melbevan.ecu.display.util;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface CommonUtil {
    public static final Logger log = LoggerFactory.getLogger(CommonUtil.class);
    public static final String SPACE_KEY = " ";

    /**
     * Strips newlines without inserting a space, so "a\nb" becomes one word "ab". Each word gets a
     * trailing space, plus a newline after every splitSize-th word. For "a b c d e" with splitSize
     * 2 the result is "a b \nc d \ne ". Double spaces produce empty words that still count.
     * splitSize 0 throws ArithmeticException, and a null message throws NullPointerException.
     */
    public static String newGateDisplayOperation(String message, int splitSize) {
        message = message.replace("\n","");
        String[] messageArray = message.split(SPACE_KEY);
        StringBuilder builder = new StringBuilder();
        Arrays.asList(messageArray).forEach(withCounter((index, msg) -> {
            int currentNumber = index + 1;
            boolean isConditionSatisfied = (currentNumber % splitSize == 0);
            msg = msg + SPACE_KEY;
            if (isConditionSatisfied)
                msg = msg + "\n";
            builder.append(msg);
        }));
        return builder.toString();
    }
    
    /**
     * Each returned consumer has its own counter starting at 0. Because the list's forEach runs in
     * order, the index equals the word's position.
     */
    private static<T> Consumer<T> withCounter(BiConsumer<Integer, T> consumer) {
        AtomicInteger counter = new AtomicInteger(0);
        return item -> consumer.accept(counter.getAndIncrement(), item);
    }
}
