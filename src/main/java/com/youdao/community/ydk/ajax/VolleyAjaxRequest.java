/*
 * Runs ajax calls on a Volley RequestQueue and blocks the calling thread until each finishes. A
 * RequestFuture serves as both the success and the error listener. A body is wrapped as code 1000
 * with the raw text in data. Volley failures become BaseInfo codes from 43004 to 43010, with
 * messages read from the Context's string resources.
 */
package com.youdao.community.ydk.ajax;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.youdao.community.R;
import com.youdao.community.tools.UrlUtils;
import com.youdao.jssdk.model.AjaxInfo;
import com.youdao.jssdk.model.BaseInfo;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyAjaxRequest implements AjaxRequest {

	private static final String TAG = "VolleyAjaxRequest";

	private Context context;
	private RequestQueue requestQueue;

	public VolleyAjaxRequest(Context context, RequestQueue requestQueue) {
		this.context = context;
		this.requestQueue = requestQueue;
	}

	@Override
	public JSONObject requestByGet(AjaxInfo ajaxInfo, final Map<String, String> headers) {
		// For GET, the data map is folded into the URL by UrlUtils.getUrl; POST instead sends it
		// as form parameters.
		String url = UrlUtils.getUrl(ajaxInfo.getUrl(), ajaxInfo.getData());
		long startTime = System.currentTimeMillis();
		Log.d(TAG, "By Get Method, url = " + url + ", start time = " + startTime);
		RequestFuture<String> future = RequestFuture.newFuture();
		// The getHeaders override hands Volley the caller's map in place of its default headers.
		StringRequest stringRequest = new StringRequest(Method.GET, url, future, future) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}

		};
		requestQueue.add(stringRequest);
		JSONObject result = handlerResponse(future);
		Log.d(TAG, "Use time = " + (System.currentTimeMillis() - startTime));
		return result;
	}

	@Override
	public JSONObject requestByPost(final AjaxInfo ajaxInfo, final Map<String, String> headers) {
		long startTime = System.currentTimeMillis();
		Log.d(TAG, "By Post Method, url = " + ajaxInfo.getUrl() + ", start time = " + startTime);
		RequestFuture<String> future = RequestFuture.newFuture();
		// The URL is used unchanged; getParams supplies the data, which Volley encodes into the
		// POST body.
		StringRequest stringRequest = new StringRequest(Method.POST, ajaxInfo.getUrl(), future, future) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return ajaxInfo.getData();
			}

		};
		requestQueue.add(stringRequest);
		JSONObject result = handlerResponse(future);
		Log.d(TAG, "Use time = " + (System.currentTimeMillis() - startTime));
		return result;
	}

	private JSONObject handlerResponse(RequestFuture<String> future) {
		try {
			// get() has no timeout, so it waits until Volley delivers to the future or the thread
			// is interrupted.
			String result = future.get();
			// For example, a body of ok yields {"code":1000,"errMsg":"","data":"ok"}. data stays a
			// string, not parsed JSON.
			JSONObject resultJSON = new JSONObject();
			resultJSON.put("code", 1000);
			resultJSON.put("errMsg", "");
			resultJSON.put("data", result);
			return resultJSON;
		} catch (InterruptedException ex) {
			Log.w(TAG, "Js ajax handle fail, error msg = " + ex.getMessage(), ex);
		} catch (ExecutionException ex) {
			Log.w(TAG, "Js ajax handle fail, error msg = " + ex.getMessage(), ex);
			Throwable throwable = ex.getCause();
			// NoConnectionError is tested before NetworkError because it is a subclass of
			// NetworkError in Volley. Swapping the two would turn every 43008 into 43007.
			if (throwable instanceof ServerError) {
				return new BaseInfo(43004, context.getString(R.string.ajax_server_error)).toJSONObject();
			} else if (throwable instanceof ParseError) {
				return new BaseInfo(43005, context.getString(R.string.ajax_parse_error)).toJSONObject();
			} else if (throwable instanceof AuthFailureError) {
				return new BaseInfo(43006, context.getString(R.string.ajax_auth_failure_error)).toJSONObject();
			} else if (throwable instanceof NoConnectionError) {
				return new BaseInfo(43008, context.getString(R.string.ajax_no_connection_error)).toJSONObject();
			} else if (throwable instanceof NetworkError) {
				return new BaseInfo(43007, context.getString(R.string.ajax_network_error)).toJSONObject();
			} else if (throwable instanceof TimeoutError) {
				return new BaseInfo(43009, context.getString(R.string.ajax_time_out_error)).toJSONObject();
			}
		} catch (JSONException ex) {
			Log.w(TAG, "Js ajax handle fail, error msg = " + ex.getMessage(), ex);
			// A failure while filling the success JSON is reported as a parse error, 43005.
			return new BaseInfo(43005, context.getString(R.string.ajax_parse_error)).toJSONObject();
		}
		// Reached after an interruption, or when the failure cause matches none of the listed
		// Volley errors.
		return new BaseInfo(43010, context.getString(R.string.ajax_unknown_error)).toJSONObject();
	}
}
