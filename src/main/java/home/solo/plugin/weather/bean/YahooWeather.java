package home.solo.plugin.weather.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The forecast service's answer as the sync stores it: query.results.channel.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class YahooWeather {
    private Query query;

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }
}
