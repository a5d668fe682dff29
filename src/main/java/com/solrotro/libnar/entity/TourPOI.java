/*
 * A POI that also carries an order string and can be passed between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel handle the same fields in the same order,
 * and CREATOR rebuilds instances from a parcel.
 */
package com.solrotro.libnar.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalbemex.common.model.POI;

/**
 * 展厅POI信息类
 */
public class TourPOI extends POI implements Parcelable{

    private String order;

    public TourPOI(){

    }
    /**
     * 创建POI
     *
     * @param poiID
     * 唯一标识
     * @param poiName
     * 名称
     * @param poiNO
     * 类型
     * @param floor
     * 楼层
     * @param x
     * x坐标
     * @param y
     * y坐标
     */
    public TourPOI(String poiID, String poiName, int poiNO, String floor, float x, float y, String poiOrder) {
        // The base constructor receives floor before number and name, unlike this constructor's
        // parameter order.
        super(poiID,floor,poiNO,poiName,x,y);
        order = poiOrder;
    }

    /**
     * Reads must match writeToParcel field for field and in order. A field added to one must be
     * added at the same position in the other.
     */
    protected TourPOI(Parcel in) {
        order = in.readString();
        name = in.readString();
        x = in.readFloat();
        y = in.readFloat();
        buildId = in.readString();
        categroyId = in.readString();
        floor = in.readString();
        poiNO = in.readInt();
        style = in.readInt();
        zTop = in.readFloat();
    }

    /**
     * Parcelable requires this static creator to rebuild single instances and arrays.
     */
    public static final Creator<TourPOI> CREATOR = new Creator<TourPOI>() {
        @Override
        public TourPOI createFromParcel(Parcel in) {
            return new TourPOI(in);
        }

        @Override
        public TourPOI[] newArray(int size) {
            return new TourPOI[size];
        }
    };

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(order);
        dest.writeString(name);
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeString(buildId);
        dest.writeString(categroyId);
        dest.writeString(floor);
        dest.writeInt(poiNO);
        dest.writeInt(style);
        dest.writeFloat(zTop);
    }
}
