package home.solo.plugin.weather.bean;

import java.util.List;

/**
 * One city's weather as WeatherActivity shows and stores it: the parts of the forecast answer's
 * channel, keyed by the city's WOEID.
 */
public class CityWeather {
	private String woeid;
	private Location location;
	private Units units;
	private Condition condition;
	private List<Forecast> weather;
	private Astronomy astronomy;
	private Atmosphere atmosphere;
	private Wind wind;
	private boolean current;

	public String getWoeid() {
		return woeid;
	}

	public void setWoeid(String woeid) {
		this.woeid = woeid;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public Units getUnits() {
		return units;
	}

	public void setUnits(Units units) {
		this.units = units;
	}

	/**
	 * The current condition.
	 */
	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	/**
	 * The forecast days.
	 */
	public List<Forecast> getWeather() {
		return weather;
	}

	public void setWeather(List<Forecast> weather) {
		this.weather = weather;
	}

	public Astronomy getAstronomy() {
		return astronomy;
	}

	public void setAstronomy(Astronomy astronomy) {
		this.astronomy = astronomy;
	}

	public Atmosphere getAtmosphere() {
		return atmosphere;
	}

	public void setAtmosphere(Atmosphere atmosphere) {
		this.atmosphere = atmosphere;
	}

	public Wind getWind() {
		return wind;
	}

	public void setWind(Wind wind) {
		this.wind = wind;
	}

	/**
	 * Whether this is the current city.
	 */
	public boolean isCurrent() {
		return current;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}
}
