/*
 * Built once through SonicConfigBuilder and read by SonicEngine through package-private fields;
 * nothing in it changes after build.
 */
package com.ixriza.sdk.component.preload;

import com.ixriza.sdk.component.preload.http.OkHttpStreamProvider;
import com.ixriza.sdk.component.preload.http.StreamProvider;

import java.util.concurrent.Executor;

/**
 * Settings of the web preload engine: where downloads run, whether preloading is on, how
 * resources are fetched and who hears of failures.
 */
public class SonicConfig {

    /**
     * With no executor SonicEngine.preload does nothing, so it must be set for any preloading to
     * happen.
     */
    final Executor executor;
    final boolean preloadEnabled;
    final StreamProvider streamProvider;
    /**
     * May stay null; failures are then dropped without notice.
     */
    final EventReportProvider eventProvider;

    private SonicConfig(SonicConfigBuilder builder) {
        this.executor = builder.executor;
        this.preloadEnabled = builder.preloadEnabled;
        // A missing stream provider falls back to OkHttpStreamProvider, so fetch never finds it
        // null.
        this.streamProvider = builder.streamProvider != null ? builder.streamProvider : new OkHttpStreamProvider();
        this.eventProvider = builder.eventProvider;
    }

    public static class SonicConfigBuilder {
        private Executor executor;
        /**
         * Preloading is on unless it is turned off explicitly.
         */
        private boolean preloadEnabled = true;
        private StreamProvider streamProvider;
        private EventReportProvider eventProvider;

        public static SonicConfigBuilder newBuilder() {
            return new SonicConfigBuilder();
        }

        public SonicConfigBuilder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public SonicConfigBuilder enablePreload(boolean enable) {
            this.preloadEnabled = enable;
            return this;
        }

        public SonicConfigBuilder setStreamProvider(StreamProvider streamProvider) {
            this.streamProvider = streamProvider;
            return this;
        }

        public SonicConfigBuilder setEventProvider(EventReportProvider eventProvider) {
            this.eventProvider = eventProvider;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values.
         */
        public SonicConfig build() {
            return new SonicConfig(this);
        }
    }
}
