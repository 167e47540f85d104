// Stand-in for io.appmetrica.analytics.AppMetricaConfig (AppMetrica, see AppMetrica).
package io.appmetrica.analytics;

public class AppMetricaConfig {
    public final String apiKey;
    public final Boolean logs;

    AppMetricaConfig(String apiKey, Boolean logs) {
        this.apiKey = apiKey;
        this.logs = logs;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static class Builder {
        private final String apiKey;
        private Boolean logs;

        Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder withLogs() {
            logs = true;
            return this;
        }

        public AppMetricaConfig build() {
            return new AppMetricaConfig(apiKey, logs);
        }
    }
}
