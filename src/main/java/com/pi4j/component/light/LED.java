package com.pi4j.component.light;

import java.util.concurrent.Future;

/**
 * Adds timed effects to Light. Blink and pulse start work and return a Future at once, while
 * pulseSync blocks instead.
 */
public interface LED extends Light
{
   /**
    * <p>Turns this {@link LED} on or off.</p>
    *
    * <p>If the {@link LED} is on, it will be turned off.</p>
    *
    * <p>If the {@link LED} is off, it will be turned on.</p>
    */
   public void toggle();

   /**
    * <p>This method causes the {@link LED} to blink a single time with the specified blink rate.</p>
    *
    * <p>This method will start the thread and return.</p>
    *
    * @param delay specified in milliseconds
    */
   public Future<?> blink(long delay);

   /**
    * <p>This method causes the {@link LED} to blink a single time with the specified blink rate, until
    * the specified duration.</p>
    *
    * <p>This method will start the thread and return.</p>
    *
    * @param delay specified in milliseconds
    * @param duration specified in milliseconds
    */
   public Future<?> blink(long delay, long duration);

   /**
    * <p>This method causes the {@link LED} to pulse a single time with the specified rate.</p>
    *
    * <p>This method will start the thread and return.</p>
    *
    * @param delay specified in milliseconds
    */
   public Future<?> pulse(long delay);

   /**
    * <p>This method causes the {@link LED} to pulse a single time with the specified rate.</p>
    *
    * <p>This method will start the thread and return.</p>
    *
    * @param delay specified in milliseconds
    */
   @Deprecated
   public Future<?> pulse(long delay, @Deprecated boolean ignoreState);

   /**
    * <p>This method will sync a pulse execution. It means this method will block the current thread
    * until the pulse is done.</p>
    *
    * @param delay specified in milliseconds
    * @throws InterruptedException
    */
   public void pulseSync(long delay) throws InterruptedException;

}
