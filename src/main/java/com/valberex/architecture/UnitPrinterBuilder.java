/*
 * Converts metric values to the user's units and formats them with their unit labels. A caller
 * sets a UnitSet on the builder and calls build(), which copies the imperial and Fahrenheit flags
 * into an immutable UnitPrinter, so later setUnits calls do not change printers already built. In
 * the printer, localize() does every conversion. The print methods wrap it, round the result and
 * format it with the device's default locale, so decimal separators follow that locale.
 */
package com.valberex.architecture;

import com.valberex.architecture.component.settings.model.UnitSet;
import com.valberex.architecture.component.shared.unitprinter.Unit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds a UnitPrinter for the user's units. Values come in metric units (meters, km/h, degrees
 * Celsius) and are printed in the chosen ones.
 */
public class UnitPrinterBuilder {
    /**
     * Exact length of a mile in meters; 8046.72 m divided by this prints as 5.0 mi.
     */
    private static final double METERS_PER_MILE = 1609.344;
    private static final double FEET_PER_METER = 3.28084;
    /**
     * 32.18688 km/h divided by this gives 20 mph.
     */
    private static final double KMH_PER_MPH = 1.609344;

    private UnitSet units = new UnitSet();

    public void setUnits(UnitSet units) {
        // A null UnitSet falls back to a fresh UnitSet, so build() never reads its flags from
        // null.
        this.units = units == null ? new UnitSet() : units;
    }

    public UnitPrinter build() {
        return new UnitPrinter(units.isImperial(), units.isFahrenheit());
    }

    public static class UnitPrinter {
        private final boolean imperial;
        private final boolean fahrenheit;

        UnitPrinter(boolean imperial, boolean fahrenheit) {
            this.imperial = imperial;
            this.fahrenheit = fahrenheit;
        }

        /**
         * Converts a value given in unit to the user's unit, rounded to a whole number.
         */
        public long convertToLocalizedValue(long value, Unit unit) {
            // The long widens to double for localize, and Math.round brings it back to a long; 5
            // kilometer gives 5000 / 1609.344 ≈ 3.107, returned as 3 when imperial.
            return Math.round(localize(value, unit));
        }

        public String printLocalizedUnit(Unit unit) {
            // Each unit maps to its own label method; any Unit without a case falls to the empty
            // integer label.
            switch (unit) {
                case percent:
                    return printPercentageUnit();
                case ampere:
                    return printCurrentUnit();
                case celsius:
                    return printTemperatureUnit();
                case volt:
                    return printVoltageUnit();
                case watt:
                    return printPowerUnit();
                case km_per_hour:
                    return printSpeedUnit();
                case meter:
                    return printShortDistanceUnit();
                case kilometer:
                    return printLongDistanceUnit();
                default:
                    return printIntegerUnit();
            }
        }

        /**
         * Only distance, speed and temperature convert. Temperature follows the Fahrenheit flag
         * apart from the imperial one, so meters can be shown next to °F. Examples: 100 meter
         * gives 328.084 ft, and 20 celsius gives 20 * 9 / 5 + 32 = 68.
         */
        public double localize(double value, Unit unit) {
            switch (unit) {
                case km_per_hour:
                    return imperial ? value / KMH_PER_MPH : value;
                case kilometer:
                    return imperial ? value * 1000 / METERS_PER_MILE : value;
                case meter:
                    return imperial ? value * FEET_PER_METER : value;
                case celsius:
                    return fahrenheit ? value * 9 / 5 + 32 : value;
                default:
                    return value;
            }
        }

        /**
         * Takes meters, not the kilometres that localize's kilometer case takes, and converts
         * directly; 8046.72 m prints "5.0" in miles or "8.0" in km.
         */
        public String printLongDistance(double meters) {
            return format("%.1f", imperial ? meters / METERS_PER_MILE : meters / 1000);
        }

        public String printLongDistanceUnit() {
            return imperial ? "mi" : "km";
        }

        public String printShortDistance(double meters) {
            // 10 m becomes 32.8084 ft and prints "33" when imperial.
            return format("%d", Math.round(localize(meters, Unit.meter)));
        }

        public String printShortDistanceUnit() {
            return imperial ? "ft" : "m";
        }

        public String printSpeed(double kmh) {
            return format("%.1f", localize(kmh, Unit.km_per_hour));
        }

        public String printSpeedUnit() {
            return imperial ? "mph" : "km/h";
        }

        /**
         * 21.4 °C becomes 70.52 and prints "71" in Fahrenheit.
         */
        public String printTemperature(double celsius) {
            return format("%d", Math.round(localize(celsius, Unit.celsius)));
        }

        public String printTemperatureUnit() {
            return fahrenheit ? "°F" : "°C";
        }

        public String printPercentage(double value) {
            return format("%d", Math.round(value));
        }

        public String printPercentageUnit() {
            return "%";
        }

        public String printVoltage(double value) {
            return format("%.1f", value);
        }

        public String printVoltageUnit() {
            return "V";
        }

        public String printCurrent(double value) {
            return format("%.1f", value);
        }

        public String printCurrentUnit() {
            return "A";
        }

        public String printPower(double value) {
            return format("%d", Math.round(value));
        }

        public String printPowerUnit() {
            return "W";
        }

        public String printRemainingCapacity(double value) {
            return format("%d", Math.round(value));
        }

        public String printRemainingCapacityUnit() {
            return "Wh";
        }

        public String printTorque(double value) {
            return format("%d", Math.round(value));
        }

        public String printTorqueUnit() {
            return "Nm";
        }

        public String printInteger(double value) {
            return format("%d", Math.round(value));
        }

        public String printIntegerUnit() {
            return "";
        }

        public String printCadenceUnit() {
            return "rpm";
        }

        public String printTime() {
            // The current wall-clock time in 24-hour form, e.g. "14:05", with a new formatter on
            // each call.
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        }

        /**
         * Prints a duration as h:mm:ss.
         */
        public String printDuration(long millis) {
            // Whole seconds only, and hours do not wrap at 24: 3725000 ms is 3725 s and prints
            // "1:02:05", while 90000000 ms prints "25:00:00".
            long seconds = millis / 1000;
            return format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }

        private static String format(String pattern, Object... values) {
            // Every number goes through the default locale, so "%.1f" of 5.0 may print "5,0".
            return String.format(Locale.getDefault(), pattern, values);
        }
    }
}
