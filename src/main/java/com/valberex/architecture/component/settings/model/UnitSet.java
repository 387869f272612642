package com.valberex.architecture.component.settings.model;

/**
 * The user's choice of units: speed (and with it distance) and temperature. The values are entries
 * of the supported_speed_units and supported_temp_units arrays.
 */
public class UnitSet {
    public static final String SPEED_KMH = "kmh";
    public static final String SPEED_MPH = "mph";
    public static final String TEMPERATURE_CELSIUS = "celsius";
    public static final String TEMPERATURE_FAHRENHEIT = "fahrenheit";

    private String speedUnit = SPEED_KMH;
    private String temperatureUnit = TEMPERATURE_CELSIUS;

    public String getSpeedUnit() {
        return speedUnit;
    }

    public void setSpeedUnit(String speedUnit) {
        this.speedUnit = speedUnit;
    }

    public String getTemperatureUnit() {
        return temperatureUnit;
    }

    public void setTemperatureUnit(String temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public boolean isImperial() {
        return SPEED_MPH.equals(speedUnit);
    }

    public boolean isFahrenheit() {
        return TEMPERATURE_FAHRENHEIT.equals(temperatureUnit);
    }
}
