/*
 * Posts an ad request as JSON through the executor and parses the JSON reply into an AdResponse.
 * The first ad in the reply is tagged with a type, a refresh value and a preflight flag chosen by
 * its admt code.
 */
package com.seldeno.sdk.comm.managers.plugin;

import com.seldeno.sdk.comm.constants.MethodName;
import com.seldeno.sdk.comm.managers.ReqManager;
import com.seldeno.sdk.comm.models.AdType;
import com.seldeno.sdk.comm.models.bean.AdEntity;
import com.seldeno.sdk.comm.models.bean.AdResponse;
import com.seldeno.sdk.comm.models.bean.AdsRequest;
import com.google.gson.Gson;

import java.util.List;

public final class AdApi {
	
	public static AdResponse parseAdResponse(String json){
		AdResponse adResponse = new Gson().fromJson(json, AdResponse.class);
		// Stays null unless the return code equals the string "200" and the ad list is non-empty.
		AdResponse response = null;
		// no answer, or success without an ad, is no fill
		if(adResponse != null && "200".equals(adResponse.getReturncode()) && adResponse.getAds() != null && !adResponse.getAds().isEmpty()){
			response = adResponse;

			List<AdEntity> ads = adResponse.getAds();
			// Only the first ad is tagged. admt 1 gives VAST, 2 or 3 gives PARAMTER, and 4 gives
			// HTML, each with refresh 15. Code 4 leaves skip-preflight as parsed, and any other
			// code leaves the ad untouched. For example, admt 3 yields refresh 15, skip preflight
			// true and type PARAMTER.
			switch (ads.get(0).getAdmt()) {
			case 1:
				ads.get(0).setRefresh(15);
				ads.get(0).setSkipPreflight(true);//No verification required
				ads.get(0).setAdtype(AdType.VAST);
				break;
			case 2:
			case 3:
				ads.get(0).setRefresh(15);
				ads.get(0).setSkipPreflight(true);//No verification required
				ads.get(0).setAdtype(AdType.PARAMTER);
				break;
			case 4:
				ads.get(0).setRefresh(15);
				ads.get(0).setAdtype(AdType.HTML);
				break;
			default:
				break;
			}
		}
		return response;
	}
	
	/*
	 * 加载广告
	 */
	public static AdResponse requestAds(AdsRequest adsRequest) {
		String values = new Gson().toJson(adsRequest);
		String path = "http://sdk.ads.example/sdk";
		// The reply text replaces the request JSON in values and goes straight to the parser.
		values = ReqManager.getExecutor().get(path, MethodName.POST, values);
		
		return parseAdResponse(values);
	}

}
