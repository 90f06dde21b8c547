package com.dorvira.adlocal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 배너 하나 (MainBannerParser 가 채운다).
 * regionType 20 은 전국 광고, 그 외는 지역 광고. adType 은 AdLocalMainBanner 의 AD_TYPE_* 값.
 */
public class BannerInfo implements Parcelable {
	public int regionType = 0;
	public int adType = 0;
	public String url = null;
	public String copy = null;

	public BannerInfo() {
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them. Changing one order without the
	 * other shifts every later field.
	 */
	private BannerInfo(Parcel in) {
		regionType = in.readInt();
		adType = in.readInt();
		url = in.readString();
		copy = in.readString();
	}

	@Override
	public int describeContents() {
		// Nothing here writes a file descriptor, so there are no content flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(regionType);
		dest.writeInt(adType);
		dest.writeString(url);
		dest.writeString(copy);
	}

	public static final Parcelable.Creator<BannerInfo> CREATOR = new Parcelable.Creator<BannerInfo>() {
		public BannerInfo createFromParcel(Parcel in) {
			return new BannerInfo(in);
		}

		public BannerInfo[] newArray(int size) {
			return new BannerInfo[size];
		}
	};
}
