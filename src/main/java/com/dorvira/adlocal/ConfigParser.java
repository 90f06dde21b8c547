/*
 * Turns a config XML response into a Config object and hands it over as the Bundle parcelable
 * "config_values". It reads the first tg and wf elements: their rt, re and r attributes become
 * rolling time, retry and request count, tg for 3G and wf for Wi-Fi. The first non-blank text
 * child of tg becomes the banner URL. parsing must run before putResult, or the Bundle gets an
 * unfilled Config.
 */
package com.dorvira.adlocal;

import android.os.Bundle;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

class ConfigParser implements AdLocalParser {
	private Config config = new Config();
	
	@Override
	public void putResult(Bundle bundle) {
		bundle.putParcelable("config_values", this.config);
	}

	@Override
	public void parsing(String rawData) throws Exception {
		try {
			Document doc = AdLocalUtils.parseXml(rawData);
			
			// Traverse the XML and access required elements
			NodeList tg = doc.getElementsByTagName("tg");
			NodeList wf = doc.getElementsByTagName("wf");
			
			// A missing tg or wf element, or a missing attribute, throws a NullPointerException
			// here, which goes on to the caller.
			String rt  = tg.item(0).getAttributes().getNamedItem("rt").getNodeValue();
			String re  = tg.item(0).getAttributes().getNamedItem("re").getNodeValue();
			String r   = tg.item(0).getAttributes().getNamedItem("r").getNodeValue();
			String rt2 = wf.item(0).getAttributes().getNamedItem("rt").getNodeValue();
			String re2 = wf.item(0).getAttributes().getNamedItem("re").getNodeValue();
			String r2  = wf.item(0).getAttributes().getNamedItem("r").getNodeValue();
			NodeList child = tg.item(0).getChildNodes();
			
			/* <tg rt="10000" re="3" r="2">
			 * 		Basic Url...
			 * 		<z> Test3 </z>
			 * 		<z> </z>
			 * </tg >
			 * 
			 * Child 구문 참고용.
			 */
			
			for (int i=0; i<child.getLength(); i++) {
				String dummy = child.item(i).getNodeValue();
				if (dummy == null) continue;	// <z> 같은 요소는 값이 없다
				dummy = dummy.trim();	// 좌우 공백제거
				
				// Text that is only whitespace trims to empty and is skipped, so the first text
				// with real content wins and later text is ignored.
				if (dummy.length() > 0) {
					this.config.bannerUrl = dummy;
					break;
				}
			}
			
			// A non-numeric value throws NumberFormatException, so the caller sees a failed parse
			// even though bannerUrl may already be set.
			this.config.rollingTime3g		= Integer.parseInt(rt);
			this.config.retry3g				= Integer.parseInt(re);
			this.config.requestCount3g		= Integer.parseInt(r);
			this.config.rollingTimeWifi		= Integer.parseInt(rt2);
			this.config.retryWifi			= Integer.parseInt(re2);
			this.config.requestCountWifi	= Integer.parseInt(r2);
		} catch (Exception except) {
			throw except;
		}
	}
}
