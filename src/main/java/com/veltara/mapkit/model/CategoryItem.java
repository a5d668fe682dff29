/*
 * Holds one category tab's name, code and type and carries it between Android components as a
 * Parcelable. writeToParcel writes name, code and type in that order, and the Parcel constructor,
 * reached through CREATOR, reads them back in the same order.
 */
package com.veltara.mapkit.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tag of the category tabs (rt_classid.json child). Type 1: code is a comma-separated list of
 * POI ids; otherwise code is a category code.
 */
public class CategoryItem implements Parcelable {
    private String name;
    private String code;
    private int type;

    public CategoryItem() {
    }

    /**
     * A Parcel has no field names, so these reads must match writeToParcel's order exactly; a new
     * field goes at the same place in both.
     */
    protected CategoryItem(Parcel in) {
        name = in.readString();
        code = in.readString();
        type = in.readInt();
    }

    public static final Creator<CategoryItem> CREATOR = new Creator<CategoryItem>() {
        @Override
        public CategoryItem createFromParcel(Parcel in) {
            return new CategoryItem(in);
        }

        @Override
        public CategoryItem[] newArray(int size) {
            return new CategoryItem[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        // 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeInt(type);
    }
}
