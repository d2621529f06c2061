/*
 * Wraps one LiveFeedResponse with a domain string and carries both through a Parcel. orderInfo is
 * written as a Serializable, so Java serialization carries its whole object graph, and domain
 * follows as a string. The Parcel constructor reads them back in that same order.
 */
package com.obbelix.bangbang.live.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbelix.bangbang.comm.model.BBObject;

public class LiveFeedDetailResponse extends BBObject implements Parcelable {

    private LiveFeedResponse orderInfo;
    private String           domain;

    public LiveFeedDetailResponse() {
    }


    public static final Creator<LiveFeedDetailResponse> CREATOR = new Creator<LiveFeedDetailResponse>() {
        @Override
        public LiveFeedDetailResponse createFromParcel(Parcel source) {
            return new LiveFeedDetailResponse(source);
        }

        @Override
        public LiveFeedDetailResponse[] newArray(int size) {
            return new LiveFeedDetailResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    protected LiveFeedDetailResponse(Parcel in) {
        // The cast matches what writeToParcel put first; an orderInfo written as null comes back
        // as null.
        orderInfo = (LiveFeedResponse) in.readSerializable();
        domain = in.readString();
    }

    public String getDomain() {
        return domain;
    }

    public LiveFeedResponse getOrderInfo() {
        return orderInfo;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setOrderInfo(LiveFeedResponse orderInfo) {
        this.orderInfo = orderInfo;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay in step with the Parcel constructor: first orderInfo, then
        // domain.
        dest.writeSerializable(orderInfo);
        dest.writeString(domain);
    }
}
