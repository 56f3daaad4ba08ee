/*
 * Holds one mutable long that callers change in place. Each arithmetic method returns the new
 * value, while the post- forms return the value from before the change.
 */
package org.valletia.client.gtc;

public class Accumulator
{
    private long accum = 0L;
    public Accumulator() {
        this.set(0L);
    }
    public Accumulator(long v) {
        this.set(v);
    }
    public long add(long v) {
        return this.accum += v;
    }
    public long decrement() {
        return --this.accum;
    }
    public long div(long v) {
        // Integer division truncates toward zero, so 7 divided by -2 gives -3, and v of 0 throws
        // ArithmeticException.
        return this.accum /= v;
    }
    public long get() {
        return this.accum;
    }
    public long increment() {
        return ++this.accum;
    }
    public long mult(long v) {
        return this.accum *= v;
    }
    public long postDecrement() {
        return this.accum--;
    }
    public long postIncrement() {
        return this.accum++;
    }
    public void set(long v) {
        this.accum = v;
    }
    public long subtract(long v) {
        return this.accum -= v;
    }
}
