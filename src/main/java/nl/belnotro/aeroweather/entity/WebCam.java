/*
 * Carries one webcam's image links, text and position between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the fields in the same order: one int, six
 * strings, then two doubles. CREATOR is what the platform uses to rebuild instances and arrays.
 */
package nl.belnotro.aeroweather.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class WebCam implements Parcelable {
    /**
     * Holds -1 until a value is assigned.
     */
    public int ageOfImage = -1;
    public String webcamimageurl;
    public String webcamthumbimageurl;
    public String title;
    public String description;
    public String webcamId = "";
    public String lastupdate;
    public String latitudeString;
    public String longitudeString;
    public double latitude;
    public double longitude;

    public WebCam() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any new field must go in at
     * the same position in both.
     */
    public WebCam(Parcel in) {
        ageOfImage = in.readInt();
        webcamimageurl = in.readString();
        webcamthumbimageurl = in.readString();
        title = in.readString();
        description = in.readString();
        webcamId = in.readString();
        latitudeString = in.readString();
        longitudeString = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public static final Creator<WebCam> CREATOR = new Creator<WebCam>() {
        @Override
        public WebCam createFromParcel(Parcel in) {
            return new WebCam(in);
        }

        @Override
        public WebCam[] newArray(int size) {
            return new WebCam[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(ageOfImage);
        parcel.writeString(webcamimageurl);
        parcel.writeString(webcamthumbimageurl);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(webcamId);
        parcel.writeString(latitudeString);
        parcel.writeString(longitudeString);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);

    }
}
