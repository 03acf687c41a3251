/*
 * Performs an ajax call described by AjaxInfo with the given headers and returns the result as
 * JSON, one method per HTTP verb.
 */
package com.youdao.community.ydk.ajax;

import com.youdao.jssdk.model.AjaxInfo;

import java.util.Map;

import org.json.JSONObject;

public interface AjaxRequest {

	JSONObject requestByGet(AjaxInfo ajaxInfo, Map<String, String> headers);

	JSONObject requestByPost(AjaxInfo ajaxInfo, Map<String, String> headers);
}
