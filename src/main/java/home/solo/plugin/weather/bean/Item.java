package home.solo.plugin.weather.bean;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The channel's item: the current condition and the list of forecast days, which fetch stores in
 * CityWeather as condition and weather. pubDate is read but not copied over, and unknown fields
 * are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Item {
    private String pubDate;
    private Condition condition;
    private List<Forecast> forecast;

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public List<Forecast> getForecast() {
        return forecast;
    }

    public void setForecast(List<Forecast> forecast) {
        this.forecast = forecast;
    }
}
