/*
 * Wraps one shared static OkHttpClient and builds calls on it. It covers GET with an encoded query
 * string, POST with a form, multipart or raw body, and a blocking POST that serializes an SDKJson
 * through DataManager and parses the reply. Every call path ends in newCall, which reads the
 * client field when the call is built. So setCertificates must run before any calls that need its
 * SSL settings, and calls already created keep the old client. The progress helpers wrap a given
 * client or request body and leave the shared client unchanged.
 */
package com.lorrirex.common.okhttp;

import android.util.Log;

import com.lorrirex.common.data.DataManager;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.SDKJson;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttp {
	private static final String TAG = "OkHttp";
	/**
	 * Replaced, not changed in place, by setCertificates; it is public, so other code can also
	 * swap it.
	 */
	public static OkHttpClient client = new OkHttpClient.Builder()
			.build();


	private OkHttp() {}

	public static void  setCertificates(InputStream[] certificates){

		final OkHttpsUtils.SSLParams sslParams = OkHttpsUtils.getSslSocketFactory(certificates,null,null);

		// newBuilder copies the current client's settings, so earlier configuration is kept and
		// only hostname verification and the SSL factory change.
		client = client.newBuilder()
				.hostnameVerifier(OkHttpsUtils.getHostnameVerifier())
				.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
				.build();
	}


	public static Call newGetCall(String url) {
		return newCall(RequestMethod.GET, url, null);
	}

	public static Call newGetCall(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			// params must not be null, and a null key or value fails inside URLEncoder.encode.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append("&").append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			// drop the leading "&"
			if (sb.length() > 0) {
				sb.deleteCharAt(0);
			}
			Log.d("param",sb.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Example: {a=1, b=x y} gives url?a=1&b=x+y, in the map's iteration order; an empty map
		// still appends '?'.
		return newGetCall(url+"?"+sb.toString());
	}

	public static Call newPostCall(String url, RequestBody body) {
		return newCall(RequestMethod.POST, url, body);
	}

	/**
	 * 发送post请求
	 * @return DataResult
	 */
	public static DataResult newPostCall(String url, SDKJson sdkJson) throws IOException {
		Log.d(TAG,"url: "+url);
		String jsonData = DataManager.build(sdkJson);
		Log.d(TAG,"post string: "+jsonData);
		// The JSON text from DataManager.build is sent with the URL-encoded media type from
		// MediaTypes.
		RequestBody formBody = RequestBody.create(MediaTypes.URL_ENCODED.getType(), jsonData);
		Call call = OkHttp.newPostCall(url, formBody);
		// Blocks the calling thread until the response arrives, so it must not run on Android's
		// main thread; network failures surface as IOException.
		Response response = call.execute();
		// string() reads the whole body into memory and closes it.
		String json = response.body().string();
		Log.d(TAG,"post result: "+json);
		// The request's encryption and compression flags are passed on, so the reply is parsed
		// with the same flags the request carried.
		DataResult d = DataManager.parse(json,sdkJson.getIsEncryt(), sdkJson.getIsCompress());
		Log.d(TAG,"dataResult: "+d.toString());
		return d;
	}

	/**
	 * Wraps the guid in a one-entry data map and goes through the blocking SDKJson POST, so it
	 * also blocks and throws IOException.
	 */
	public static DataResult queryFileSize(String url, String guid) throws IOException {
		Map<String,String> map = new HashMap<String,String>();
		map.put("guid",guid);
		SDKJson sdkJson = new SDKJson();
		sdkJson.setData(map);
		return newPostCall(url,sdkJson);
	}

	public static Call newPostCall(String url, Map<String, String> params) {
		FormBody.Builder builder = new FormBody.Builder();
		for (Map.Entry entry : params.entrySet()) {
			// Calls toString on each key and value, so a null value throws NullPointerException.
			builder.add(entry.getKey().toString(), entry.getValue().toString());
		}
		return newPostCall(url, builder.build());
	}




	public static Call newPostCall(String url,Map<String,String> params, byte[] data){

		RequestBody fileBody = RequestBody.create(MediaTypes.OCTET_STREAM.getType(),data);

		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (Map.Entry<String,String> entry : params.entrySet()) {
			builder.addFormDataPart(entry.getKey(), entry.getValue());
		}
		// The file bytes are added after all params, with both the part name and the file name set
		// to "filecontent".
		RequestBody requestBody = builder.addFormDataPart("filecontent", "filecontent",fileBody)
				.build();

		return newPostCall(url,requestBody);
	}


	public static Call newCall(RequestMethod method, String url, RequestBody body) {
		Request request = new Request.Builder()
				.url(url)
				.method(method.getName(),body)
				.build();
		return client.newCall(request);
	}



	/**
	 * 为OkHttpClient添加ProgressResponseListener， 返回可注册监听的OkHttpClient
	 */
	public static OkHttpClient addProgressResponseListener(
			OkHttpClient okHttpClient, final ProgressResponseListener progressListener) {
		// Builds a new client from the given one and leaves the shared client field unchanged.
		OkHttpClient.Builder clientBuilder = okHttpClient.newBuilder();

		// 设置拦截器
		clientBuilder.addInterceptor(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				Request request = chain.request();
				// Runs on every call from the returned client and replaces the response body with
				// a ProgressResponseBody bound to progressListener.
				Response response = chain.proceed(request);
				return response.newBuilder()
						.body(new ProgressResponseBody(response.body(), progressListener))
						.build();
			}
		});

		return clientBuilder.build();

	}


	/**
	 * 为RequestBody添加ProgressRequestListener， 返回可注册监听的RequestBody
	 */
	public static ProgressRequestBody addProgressRequestListener(
			RequestBody requestBody,final ProgressRequestListener progressListener) {
		return new ProgressRequestBody(requestBody, progressListener);
	}

}
