/*
 * Holds one image's media store data (id, path, pixel dimensions, name, byte size, orientation)
 * and passes it between components as a Parcelable. The loader fills it through the setters, and
 * writeToParcel and the Parcel constructor must agree on field order.
 */
package naveen.photocompressconvert.imageresizer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageInfo implements Parcelable {
    private long id;
    private String filePath = "";
    private int height;
    private int width;
    private String displayName = "";
    private long size;
    private String modifiedDate = "";
    public int orientation;


    public ImageInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: id, path, width, height,
     * name, size, modified date, orientation. Changing one side without the other shifts every
     * later value.
     */
    public ImageInfo(Parcel in) {
        id = in.readLong();
        filePath = in.readString();
        width = in.readInt();
        height = in.readInt();
        displayName = in.readString();
        size = in.readLong();
        modifiedDate = in.readString();
        this.orientation = in.readInt();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * getH and getW return the height and width in pixels, as read from the media store's HEIGHT
     * and WIDTH columns.
     */
    public int getH() {
        return height;
    }

    public void setH(int height) {
        this.height = height;
    }

    public int getW() {
        return width;
    }

    public void setW(int width) {
        this.width = width;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }


    public long getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation){
        this.orientation = orientation;
    }

    @Override
    public int describeContents() {
        // Zero, because the object holds no file descriptors or other special parcel contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(filePath);
        out.writeInt(width);
        out.writeInt(height);
        out.writeString(displayName);
        out.writeLong(size);
        out.writeString(modifiedDate);
        out.writeInt(orientation);
    }

    /**
     * CREATOR is the static field the platform looks up to rebuild ImageInfo objects and arrays
     * from a Parcel.
     */
    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
