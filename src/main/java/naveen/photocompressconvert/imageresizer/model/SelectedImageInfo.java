/*
 * Carries an image's id, path, pixel dimensions and name across a Parcel; it can be built only
 * from a Parcel, through CREATOR.
 */
package naveen.photocompressconvert.imageresizer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectedImageInfo implements Parcelable {
    private long id;
    private String filePath = "";
    private int height;
    private int width;
    private String displayName = "";

    public SelectedImageInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Must read in the same order writeToParcel writes: id, path, width, height, name. Otherwise
     * values land in the wrong fields.
     */
    private void readFromParcel(Parcel in) {
        id = in.readLong();
        filePath = in.readString();
        width = in.readInt();
        height = in.readInt();
        displayName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Width is written before height, matching readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(filePath);
        out.writeInt(width);
        out.writeInt(height);
        out.writeString(displayName);
    }

    public static final Creator<SelectedImageInfo> CREATOR = new Creator<SelectedImageInfo>() {
        @Override
        public SelectedImageInfo createFromParcel(Parcel in) {
            return new SelectedImageInfo(in);
        }

        @Override
        public SelectedImageInfo[] newArray(int size) {
            return new SelectedImageInfo[size];
        }
    };
}
