package com.ralmeto.adoosapp.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.github.pwittchen.networkevents.library.BusWrapper;
import com.github.pwittchen.networkevents.library.NetworkEvents;

import org.greenrobot.eventbus.EventBus;

/**
 * Enum singleton that holds one lazily built BusWrapper over the default greenrobot EventBus and
 * creates NetworkEvents instances on top of it.
 */
public enum EventBusBuilder {
    INSTANCE;


        private BusWrapper busWrapper;

        /**
         * Gets bus wrapper
         *
         * @return bus wrapper
         */
        public BusWrapper getBusWrapper() {
            // Built on the first call and reused afterwards, so every caller registers with and
            // posts to the same default EventBus.
            if (busWrapper == null) {
                busWrapper = buildBusWrapper(EventBus.getDefault());
            }
            return busWrapper;
        }

        /**
         * Gets network events
         *
         * @param context  context
         * @param settings network events settings (optional - can be null)
         */
        public NetworkEvents getNetworkEvents(Context context, @Nullable NetworkEventsSettings settings) {
            // Builds a new NetworkEvents on every call, and a null setting gives the plain
            // variant. Every builder returns null until getBusWrapper() has been called at least
            // once, so call that first.
            NetworkEvents networkEvents;
            if (settings != null) {
                switch (settings) {
                    case INTERNET_CHECK:
                        networkEvents = buildNetworkEventsWithInternetCheck(context);
                        break;
                    case WIFI_SCAN:
                        networkEvents = buildNetworkEventsWithWifiScan(context);
                        break;
                    case INTERNET_CHECK_AND_WIFI_SCAN:
                        networkEvents = buildNetworkEventsWithInternetCheckAndWifiScan(context);
                        break;
                    // Never taken with the current three settings. It only guards constants added
                    // to the enum later.
                    default:
                        networkEvents = buildNetworkEvents(context);
                        break;
                }
            } else {
                networkEvents = buildNetworkEvents(context);
            }
            return networkEvents;
        }

        /**
         * Builds bus wrapper
         *
         * @param eventBus event bus
         * @return bus wrapper
         */
        private BusWrapper buildBusWrapper(@NonNull final EventBus eventBus) {
            // Adapts EventBus to the BusWrapper interface by forwarding register, unregister and
            // post unchanged.
            return new BusWrapper() {

                @Override
                public void register(Object subscriber) {
                    eventBus.register(subscriber);
                }

                @Override
                public void unregister(Object subscriber) {
                    eventBus.unregister(subscriber);
                }

                @Override
                public void post(Object event) {
                    eventBus.post(event);
                }
            };
        }

        /**
         * Builds network events without checking of Internet connection and without Wi-Fi scan
         *
         * @param context context
         */
        @Nullable
        private NetworkEvents buildNetworkEvents(Context context) {
            // Returns null rather than an instance while no bus wrapper exists yet, and the same
            // holds for the three builders below.
            NetworkEvents networkEvents = null;
            if (busWrapper != null) {
                networkEvents = new NetworkEvents(context, busWrapper);
            }
            return networkEvents;
        }

        /**
         * Builds network events with checking of Internet connection
         *
         * @param context context
         */
        @Nullable
        private NetworkEvents buildNetworkEventsWithInternetCheck(Context context) {
            NetworkEvents networkEvents = null;
            if (busWrapper != null) {
                networkEvents = new NetworkEvents(context, busWrapper).enableInternetCheck();
            }
            return networkEvents;
        }

        /**
         * Builds network events with Wi-Fi scan
         *
         * @param context context
         */
        @Nullable
        private NetworkEvents buildNetworkEventsWithWifiScan(Context context) {
            NetworkEvents networkEvents = null;
            if (busWrapper != null) {
                networkEvents = new NetworkEvents(context, busWrapper).enableWifiScan();
            }
            return networkEvents;
        }

        /**
         * Builds network events with checking of Internet connection and with Wi-Fi scan
         *
         * @param context context
         */
        @Nullable
        private NetworkEvents buildNetworkEventsWithInternetCheckAndWifiScan(Context context) {
            NetworkEvents networkEvents = null;
            if (busWrapper != null) {
                networkEvents = new NetworkEvents(context, busWrapper)
                        .enableInternetCheck()
                        .enableWifiScan();
            }
            return networkEvents;
        }

        /**
         * Network events settings
         */
        public enum NetworkEventsSettings {
            /**
             * Configuration with checking of Internet connection
             */
            INTERNET_CHECK,

            /**
             * Configuration with Wi-Fi scan
             */
            WIFI_SCAN,

            /**
             * Configuration with Wi-Fi scan and checking of Internet connection
             */
            INTERNET_CHECK_AND_WIFI_SCAN
        }
    }
