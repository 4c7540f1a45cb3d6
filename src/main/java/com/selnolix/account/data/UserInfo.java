/*
 * Holds a user's nickname, open id and avatar. Gson fills it from the JSON keys nickname, id and
 * avatar, and Android components pass it between them as a Parcelable whose write and read sides
 * must keep the same field order.
 */
package com.selnolix.account.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserInfo implements Parcelable {
    @SerializedName("nickname")
    private String mNickname;
    @SerializedName("id")
    private String mOpenId;
    @SerializedName("avatar")
    private String mAvatar;
    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is open id, nickname, avatar, and the Parcel constructor reads in exactly this
        // order, so any added field must go in the same place on both sides.
        dest.writeString(this.mOpenId);
        dest.writeString(this.mNickname);
        dest.writeString(this.mAvatar);
    }

    public UserInfo() {
    }

    protected UserInfo(Parcel in) {
        this.mOpenId = in.readString();
        this.mNickname = in.readString();
        this.mAvatar = in.readString();
    }

    /**
     * Parcelable requires this to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
