/*
 * Plain data holder that Gson fills from the webcam API answer, with one nested class for each
 * JSON object level. Its getters only hand back what Gson set, and any field whose key is missing
 * from the answer stays null, so callers must check each level before they go down it.
 */
package nl.belnotro.model;

import java.util.List;

/**
 * The nearby-webcams answer of the webcam API, as Gson reads it:
 * {"result":{"webcams":[{"id","title","location":{"city","latitude","longitude"},
 * "image":{"current":{"thumbnail"},"update"}}]}}. The field names are the JSON keys. update is
 * the time of the current image in Unix seconds.
 */
public class WebCamResponse {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        private List<Webcam> webcams;

        public List<Webcam> getWebcams() {
            return webcams;
        }
    }

    public static class Webcam {

        private String id;
        private String title;
        private Location location;
        private Image image;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public Location getLocation() {
            return location;
        }

        public Image getImage() {
            return image;
        }
    }

    public static class Location {

        private String city;
        /**
         * Boxed Double, so a missing coordinate shows up as null rather than as 0.0, which is a
         * real position; unboxing it without a null check throws.
         */
        private Double latitude;
        private Double longitude;

        public String getCity() {
            return city;
        }

        public Double getLatitude() {
            return latitude;
        }

        public Double getLongitude() {
            return longitude;
        }
    }

    public static class Image {

        private Current current;
        /**
         * Boxed Long and null when absent; a Date needs milliseconds, so 1700000000 seconds
         * becomes 1700000000000.
         */
        private Long update;

        public Current getCurrent() {
            return current;
        }

        public Long getUpdate() {
            return update;
        }
    }

    public static class Current {

        private String thumbnail;

        public String getThumbnail() {
            return thumbnail;
        }
    }
}
