/*
 * Holds the outcome of one weather fetch and parse: the weather collection plus a request status,
 * HTTP status, exception and modified flag that callers fill in through setters.
 */
package nl.belnotro.aeroweather.loaders;

import nl.belnotro.aeroweather.entity.StationWeatherCollection;

public class StationWeatherParseResultList {
    private StationWeatherCollection weathers;
    /**
     * Defaults to 0 until set, which is not a real HTTP code.
     */
    private int httpStatus;
    /**
     * Starts as successful, so a result counts as successful until some code sets another status.
     */
    private ParseStatus requestStatus = ParseStatus.successful;
    private boolean isFieldModified;
    private Exception exception;

    public StationWeatherCollection getStationWeathers() {
        // Created on first read, so this getter never returns null, even after
        // setStationWeathers(null).
        if (weathers == null) {
            weathers = new StationWeatherCollection();
        }
        return weathers;
    }

    public void setStationWeathers(StationWeatherCollection weathers) {
        this.weathers = weathers;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    public ParseStatus getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(ParseStatus requestStatus) {
        this.requestStatus = requestStatus;
    }

    public boolean isFieldModified() {
        return isFieldModified;
    }

    public void setFieldModified(boolean isFieldModified) {
        this.isFieldModified = isFieldModified;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
