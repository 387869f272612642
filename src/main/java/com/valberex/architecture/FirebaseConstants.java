/*
 * Collects string constants used as event names (EVENT_ prefix) and as parameter names or values
 * (PARAM_ prefix), loosely grouped by screen or feature. The class has no methods or state, and
 * callers reference the fields directly. Because each field is a static final String initialised
 * from a literal, it is a compile-time constant: Java inlines its value into every calling class,
 * so changing a value takes effect only after those callers are recompiled.
 */
package com.valberex.architecture;

public class FirebaseConstants {

    /**
     * Callers see only the string value, so renaming a field changes nothing that is recorded, but
     * editing a value does.
     */
    public static final String EVENT_LOGOUT = "log_out_production";
    public static final String EVENT_LOGIN_FUNCTION = "log_in_function";
    /**
     * The values do not share one case style, for example "Lock_function" starts with a capital,
     * so each one is matched exactly as written.
     */
    public static final String EVENT_LOCK_FUNCTION = "Lock_function";
    public static final String EVENT_REG_CANCELLED = "registration_cancelled";

    public static final String EVENT_DO_NOT_SAVE_TRIP = "Did_not_save_trip";
    public static final String EVENT_SAVE_TRIP = "save_trip";
    public static final String EVENT_LIKE_TRIP = "like_trip";
    public static final String EVENT_UNLIKE_TRIP = "unlike_trip";
    public static final String EVENT_START_TRACKING = "start_tracking";
    public static final String EVENT_I2C_FAILURE = "startup_I2C_failure";

    public static final String EVENT_TERMS_OPENED = "terms_and_conditions_opened";
    public static final String EVENT_TERM_CLICKED = "terms_and_conditions_clicked";
    public static final String EVENT_TERMS_DISAGREED = "terms_and_conditions_disagreed";
    public static final String EVENT_TERMS_AGREED = "terms_and_conditions_agreed";
    public static final String EVENT_LIGHT_BUTTON_PRESSED = "light_button_pressed";
    public static final String EVENT_LIGHT_VALUE_CHANGED = "light_value_changed";
    public static final String EVENT_LOCK_VALUE_CHANGED = "lock_value_changed";
    public static final String EVENT_ASSIST_LEVEL_PRESSED = "assist_level_button_pressed";


    public static final String EVENT_START_NAV = "start_navigation_button";
    public static final String EVENT_FM_UPDATE_CLICKED = "firmware_update_clicked";
    public static final String EVENT_SUPPORT_MENU = "support_menu";
    public static final String EVENT_SUMMARY_OPEN = "trip_summary_opened";
    public static final String EVENT_CONTACT_SUPPORT = "contact_support";
    public static final String EVENT_TRIP_DETAILED_VIEW_OPEN = "trip_detailed_view_opened";
    public static final String EVENT_ACTIVITY_FEED_CLICKED = "activity_feed_clicked";
    public static final String EVENT_START_TRIP_RECORDING = "start_trip_recording";
    public static final String EVENT_FACEBOOK_LINK_CLICKED = "facebook_link_clicked";
    public static final String EVENT_TWITTER_LINK_CLICKED = "twitter_link_clicked";
    public static final String EVENT_INSTAGRAM_LINK_CLICKED = "instagram_link_clicked";
    public static final String EVENT_WEB_LINK_CLICKED = "web_link_clicked";
    public static final String EVENT_TOUCH_ELEVATION_GRAPH = "touch_elevation_graph";
    public static final String EVENT_MANUFAVTURER_NEWS_OPENED = "manufacturer_news_opened";
    /**
     * The value uses a hyphen rather than the underscore joining seen in most other values.
     */
    public static final String PARAM_EMAIL = "e-mail";
    /**
     * Each unit-setting event is followed by the PARAM_ values for its choices: fahrenheit or
     * celsius here, and miles or km for distance below.
     */
    public static final String EVENT_TEMP_UNITS = "temperature_units";
    public static final String PARAM_UNIT_F = "fahrenheit";
    public static final String PARAM_UNIT_C = "celsius";

    public static final String EVENT_DIST_UNITS = "distance_units";
    public static final String PARAM_UNIT_Mi = "miles";
    public static final String PARAM_UNIT_KM = "km";

    /**
     * The keep-screen-on event is followed by its three choice values.
     */
    public static final String EVENT_KEEP_SCREEN_ON = "keep_screen_on";
    public static final String PARAM_SCREEN_NAVIGATING = "while_navigaion_or_recording_a_trip";
    public static final String PARAM_SCREEN_NEVER = "never";
    public static final String PARAM_SCREEN_AlWAYS = "always";


    public static final String EVENT_DASHBOARD_VISABLE_METRICS = "dashboard_visible_metrics";

    public static final String EVENT_DASHBOARD_METRIC_LIST_CONFIGURED = "dashboard_metric_list_configured";

    public static final String EVENT_CENTER_CIRCLE_METRIC_CHANGED = "center_circle_metric_changed";

    public static final String EVENT_VEHICLE_PAIRING_STARTED = "vehicle_pairing_started";
    public static final String EVENT_VEHICLE_PAIRING_FAILED = "vehicle_pairing_failed";

    public static final String EVENT_VEHICLE_NAME_CHANGED = "vehicle_name_changed";


    public static final String EVENT_VEHICLE_PICTURE_CHANGED = "vehicle_picture_changed";
    /**
     * This value contains spaces, unlike the underscore-joined event values around it.
     * PARAM_STRAVA and the on and off values follow it.
     */
    public static final String EVENT_STAVA_PARAMENTER_CLICKED = "strava parameter clicked";
    public static final String PARAM_STRAVA = "Strava";

    public static final String PARAM_STRAVA_ON = "on";
    public static final String PARAM_STRAVA_OFF = "off";

    /**
     * The colour scheme event is followed by its three choices: dark, bright and automatic.
     */
    public static final String EVENT_COLOR_SCHEME_CHANGED = "color_scheme_changed";
    public static final String PARAM_COLOR_DARK = "dark";
    public static final String PARAM_COLOR_BRIGHT = "bright";
    public static final String PARAM_COLOR_AUTO = "automatic";
    public static final String PARAM_FACEBOOK = "Facebook";
    public static final String EVENT_LANGUAGE_CHANGED = "language_changed";

    /**
     * Despite the PARAM_ prefix, these two values are event-style names ending in _pressed.
     */
    public static final String PARAM_UNLOCKED = "bike_unlocked_pressed";
    public static final String PARAM_LOCKED = "bike_locked_pressed";
    public static final String EVENT_START_NAVIGATION = "start_navigation";
    public static final String EVENT_SET_DESTINATION_BY_ADDRESS = "set_destination_by_address";
    public static final String EVENT_SET_DESTINATION_ON_MAP = "set_destination_on_map";


    public static final String EVENT_ASSIST_LEVEL_CHANGED = "assist_level_changed";

    /**
     * These two events cover the save and restore-defaults actions for motor parameters.
     */
    public static final String EVENT_MOTOR_PARAMETERS_SAVE_CLICKED = "save_motor_parameters_clicked";
    public static final String EVENT_MOTOR_PARAMETERS_RESTORE_DEFAULTS_CLICKED = "restore_motor_parameters_clicked";


}
