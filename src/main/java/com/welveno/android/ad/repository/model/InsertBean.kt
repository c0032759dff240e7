/*
 * Carries a local interstitial ad's texts, image and video addresses, button styling, jump target
 * and platform, plus the layout to render it with. As a Parcelable, writeToParcel flattens it into
 * a Parcel field by field and CREATOR rebuilds it, so both sides must keep the same order because
 * a Parcel holds no field names.
 */
package com.welveno.android.ad.repository.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.annotation.LayoutRes
import com.welveno.android.ad.core.R

/**
 * 本地插屏广告，作为 Intent extra 传给 LocalInsertAdActivity
 */
@Keep
data class InsertBean(
    var title: String?,
    var intro: String?,
    var logoUrl: String?,
    var topUrl: String?,
    var videoUrl: String?,
    /** 是否视频插屏 */
    var isVideo: Boolean,
    var buttonText: String?,
    var buttonTextColor: String?,
    var buttonColor: String?,
    var buttonBorderColor: String?,
    var jumpType: String?,
    var jumpUrl: String?,
    var adPlatform: String?,
) : Parcelable {
    /** 渲染插屏模板的布局 */
    @get:LayoutRes
    val layoutRes: Int
        get() = R.layout.layout_insert_template

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(intro)
        dest.writeString(logoUrl)
        dest.writeString(topUrl)
        dest.writeString(videoUrl)
        // isVideo is written as an int, 1 for true and 0 for false, and on reading anything but 1
        // is taken as false.
        dest.writeInt(if (isVideo) 1 else 0)
        dest.writeString(buttonText)
        dest.writeString(buttonTextColor)
        dest.writeString(buttonColor)
        dest.writeString(buttonBorderColor)
        dest.writeString(jumpType)
        dest.writeString(jumpUrl)
        dest.writeString(adPlatform)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<InsertBean> {
        /**
         * Reads the thirteen values back in write order, with the sixth being the isVideo int, so
         * a field that is added or moved must change in both methods.
         */
        override fun createFromParcel(source: Parcel): InsertBean = InsertBean(
            source.readString(), source.readString(), source.readString(), source.readString(),
            source.readString(), source.readInt() == 1, source.readString(), source.readString(),
            source.readString(), source.readString(), source.readString(), source.readString(),
            source.readString()
        )

        override fun newArray(size: Int): Array<InsertBean?> = arrayOfNulls(size)
    }
}
