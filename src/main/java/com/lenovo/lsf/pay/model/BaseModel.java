package com.lenovo.lsf.pay.model;

import android.os.Parcelable;

/**
 * The Parcelable base of the payment models; each model writes its own fields.
 */
public abstract class BaseModel implements Parcelable {

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }
}
