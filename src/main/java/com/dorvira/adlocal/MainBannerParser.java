package com.dorvira.adlocal;

import android.os.Bundle;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 배너 목록 파서.
 *
 * <bl>
 * 		<b rg="20" ty="1" u="http://.../detail?id=1"> 배너 문구 </b>
 * 		...
 * </bl>
 *
 * rg : 지역 구분 (20 전국), ty : 광고 형태, u : 상세 보기 URL, 내용 : 배너 문구.
 * 요청한 개수(requestCount) 까지만 담는다.
 */
class MainBannerParser implements AdLocalParser {
	private int requestCount = 0;
	/**
	 * Kept across calls: a second parsing call appends to this list until requestCount is reached
	 * in total.
	 */
	private ArrayList<BannerInfo> banners = new ArrayList<BannerInfo>();

	public MainBannerParser(int requestCount) {
		this.requestCount = requestCount;
	}

	@Override
	public void putResult(Bundle bundle) {
		bundle.putParcelableArrayList("banner_values", this.banners);
	}

	@Override
	public void parsing(String rawData) throws Exception {
		Document doc = AdLocalUtils.parseXml(rawData);
		NodeList list = doc.getElementsByTagName("b");

		// Stops at requestCount even when the list holds more elements. A requestCount of 0 or
		// less gives an empty list.
		for (int i=0; i<list.getLength() && banners.size() < requestCount; i++) {
			Element item = (Element)list.item(i);

			BannerInfo info = new BannerInfo();
			// A missing or non-numeric rg or ty throws here and fails the whole parse.
			info.regionType = Integer.parseInt(item.getAttribute("rg"));
			info.adType = Integer.parseInt(item.getAttribute("ty"));
			info.url = item.getAttribute("u");
			info.copy = item.getTextContent().trim();

			banners.add(info);
		}
	}
}
