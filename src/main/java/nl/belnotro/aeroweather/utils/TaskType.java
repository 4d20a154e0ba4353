/*
 * Four task kinds: loading or refreshing weather, plain or nearby.
 */
package nl.belnotro.aeroweather.utils;

public enum TaskType {

    LOAD_WEATHER_TASK,
    REFRESH_WEATHER_TASK,
    LOAD_NEARBY_WEATHER_TASK,
    REFRESH_NEARBY_WEATHER_TASK
}
