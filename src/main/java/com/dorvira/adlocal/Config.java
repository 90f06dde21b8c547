/*
 * Holds the AdLocal settings the server sends: the banner URL, plus one 3g set and one wifi set,
 * each with a rolling time in seconds, a retry flag and a banner count. The class implements
 * Parcelable so that a Bundle can carry it.
 */
package com.dorvira.adlocal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 서버에서 받은 AdLocal 설정 (ConfigParser 가 채운다).
 * 3g 와 wifi 각각의 롤링 시간(초), 재요청 여부(1 이면 재요청), 요청 배너 개수.
 */
public class Config implements Parcelable {
	public String bannerUrl = null;
	public int rollingTime3g = 0;
	public int retry3g = 0;
	public int requestCount3g = 0;
	public int rollingTimeWifi = 0;
	public int retryWifi = 0;
	public int requestCountWifi = 0;

	public Config() {
	}

	/**
	 * The fields are read in exactly the order writeToParcel writes them: the URL, then the three
	 * 3g ints, then the three wifi ints. Any other order would put values into the wrong fields.
	 */
	private Config(Parcel in) {
		bannerUrl = in.readString();
		rollingTime3g = in.readInt();
		retry3g = in.readInt();
		requestCount3g = in.readInt();
		rollingTimeWifi = in.readInt();
		retryWifi = in.readInt();
		requestCountWifi = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bannerUrl);
		dest.writeInt(rollingTime3g);
		dest.writeInt(retry3g);
		dest.writeInt(requestCount3g);
		dest.writeInt(rollingTimeWifi);
		dest.writeInt(retryWifi);
		dest.writeInt(requestCountWifi);
	}

	public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {
		public Config createFromParcel(Parcel in) {
			return new Config(in);
		}

		public Config[] newArray(int size) {
			return new Config[size];
		}
	};
}
