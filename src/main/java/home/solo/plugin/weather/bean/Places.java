/*
 * The lookup's list of places and their total. Because total is a primitive int, it stays 0 when
 * the answer leaves it out, while a missing list stays null.
 */
package home.solo.plugin.weather.bean;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Places {
    private int total;
    private List<Place> place;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Place> getPlace() {
        return place;
    }

    public void setPlace(List<Place> place) {
        this.place = place;
    }
}
