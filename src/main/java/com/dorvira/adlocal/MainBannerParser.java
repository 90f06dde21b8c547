package com.dorvira.adlocal;

import android.os.Bundle;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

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
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		// DOCTYPE(외부 엔티티) 처리 금지, 지원하지 않는 파서에서는 무시
		try {
			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) { }
		builderFactory.setExpandEntityReferences(false);
		DocumentBuilder builder = builderFactory.newDocumentBuilder();
		Document doc = builder.parse(new InputSource(new StringReader(rawData)));

		NodeList list = doc.getElementsByTagName("b");

		for (int i=0; i<list.getLength() && banners.size() < requestCount; i++) {
			Element item = (Element)list.item(i);

			BannerInfo info = new BannerInfo();
			info.regionType = Integer.parseInt(item.getAttribute("rg"));
			info.adType = Integer.parseInt(item.getAttribute("ty"));
			info.url = item.getAttribute("u");
			info.copy = item.getTextContent().trim();

			banners.add(info);
		}
	}
}
