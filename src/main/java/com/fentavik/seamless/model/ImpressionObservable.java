/*
 * Lets callers set and read an impression's start timestamp and whether it was observed.
 */
package com.fentavik.seamless.model;

public interface ImpressionObservable {
    void setImpressionStartTimestamp(long impressionStartTimestamp);
    long getImpressionStartTimestamp();

    void setImpressionObserved(boolean impressionObserved);
    boolean isImpressionObserved();
}
