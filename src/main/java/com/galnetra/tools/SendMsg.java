/*
 * Posts parameters to an address and returns true only when the trimmed reply is "1"; "0" or
 * anything else gives false.
 */
package com.galnetra.tools;

import java.util.Map;

public class SendMsg {

	public boolean dopost(String address, Map<String, String> params) {
		String result = NetUtils.dopost(address, params);
		System.out.println(result + "     评论   ");
		if ("0".equals(result.trim())) {
			return false;
		} else if ("1".equals(result.trim())) {
			return true;
		}
		return false;
	}

}
