// Stand-in for networkevents' bus interface (com.github.pwittchen.networkevents.library.BusWrapper):
// the event bus that NetworkEvents posts to.
package com.github.pwittchen.networkevents.library;

public interface BusWrapper {
    void register(Object subscriber);

    void unregister(Object subscriber);

    void post(Object event);
}
