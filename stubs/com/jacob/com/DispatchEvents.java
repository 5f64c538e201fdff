// Stand-in for the COM bridge's DispatchEvents: the stand-in objects raise no events.
package com.jacob.com;

public class DispatchEvents {

    /**
     * Ignores both arguments, unlike Jacob, which connects sink to source events.
     */
    public DispatchEvents(Dispatch source, Object sink) {
    }
}
