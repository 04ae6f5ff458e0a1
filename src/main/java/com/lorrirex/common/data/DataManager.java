/*
 * Process-wide holder of session values (dynamic key, token, user data, device token) and the
 * static codec for the request/response envelope. build wraps the parameters of an SDKJson,
 * optionally encrypted with the fixed default key or the dynamic key, into URL-encoded "sdk_json"
 * and "token" fields. parse reverses a response: it reads the JSON, optionally decrypts, and
 * optionally decompresses "data" into a DataResult. It reports failures through error code "-1"
 * instead of throwing. Both directions choose the key the same way, by whether a dynamic key has
 * been set.
 */
package com.lorrirex.common.data;

import android.text.TextUtils;
import android.util.Base64;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrirex.common.cipher.BaseCipher;
import com.lorrirex.common.cipher.CipherFactory;
import com.lorrirex.common.enums.CipherType;
import com.lorrirex.common.json.JsonUtil;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.util.ErrorCode;
import com.lorrirex.common.util.Util;
import com.lorrirex.common.zip.GZipUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DataManager {
  private static final String TAG = "DataManager";
  static final String CHARSET_NAME = "UTF-8";
  /**
   * Shared defaults that other classes in this package can read or change; CIPHER_TYPE selects the
   * algorithm for both default and dynamic ciphers.
   */
  static boolean IS_COMPRESS = false;
  static boolean IS_ENCRY = true;
  private static final String DEFAULT_KEY = "LANYOUAPLANYOUAP";
  static CipherType CIPHER_TYPE = CipherType.AES;

  /**
   * Null until setDynamicKey runs. While it is null or empty, new SDKJson objects default to the
   * fixed key and parse decrypts with it.
   */
  private String dynamicKey;
  private String userId = "";
  private String userName = "";
  private String mRountUrl = "";

  /**
   * Static, so the token is shared by the whole process even though it is reached through the
   * singleton.
   */
  private static String token = "";

  private String deviceToken;

  private DataManager() {

  }

  /**
   * The holder class is loaded only on the first getInstance call, and class loading creates the
   * single instance once.
   */
  private static class DataManagerHolder {
    private static DataManager dataManager = new DataManager();
  }

  public static DataManager getInstance() {
    return DataManagerHolder.dataManager;
  }

  String getDynamicKey() {
    return dynamicKey;
  }

  public void setDynamicKey(String dynamicKey) {
    this.dynamicKey = dynamicKey;
  }

  public String getDeviceToken() {
    return deviceToken;
  }

  public void setDeviceToken(String deviceToken) {
    this.deviceToken = deviceToken;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    // Null is stored as empty so getUserId never returns null.
    this.userId = (userId == null) ? "" : userId;
  }

  BaseCipher getDefaultCipher() {

    return CipherFactory.getCipher(CIPHER_TYPE, DEFAULT_KEY);
  }

  BaseCipher getDefaultCipher(CipherType type) {

    return CipherFactory.getCipher(type, DEFAULT_KEY);
  }

  public BaseCipher getDynamicCipher(CipherType type) {

    return CipherFactory.getCipher(type, dynamicKey);
  }

  public BaseCipher getDynamicCipher() {

    return CipherFactory.getCipher(CIPHER_TYPE, dynamicKey);
  }

  public void setToken(String token) {
    DataManager.token = token;
  }

  public String getToken() {
    return token;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getUserName() {
    return userName;
  }

  public void setRountUrl(String rountUrl){
    this.mRountUrl = rountUrl;
  }

  public String getRountUrl(){
    return mRountUrl;
  }

  /**
   * 请求网络时生成长链接协议的返回值
   *
   * @param sdkJson 封装的发起请求携带的参数对象
   * @return URLEncode后的字符串
   */
  public static String build(SDKJson sdkJson) {
    String json = "";
    boolean isDefault = sdkJson.isDefault();
    try {
      Map<String, Object> map = new HashMap<>();
      // The flags go out as strings such as "1" or "0", not as JSON numbers.
      map.put("isencryt", String.valueOf(sdkJson.isencryt()));
      map.put("protocolversion", sdkJson.getProtocolversion());
      map.put("iscompress", String.valueOf(sdkJson.iscompress()));

      final boolean isEncryt = sdkJson.isencryt() == 1;
      ObjectMapper objectMapper = JsonUtil.createJsonObjectMapper();
      if(!isEncryt) {
        map.put("data", sdkJson.getData());
      } else {
        // The parameter map is first turned into JSON text, and that whole string is encrypted as
        // one value.
        final String dataJson = objectMapper.writeValueAsString(sdkJson.getData());
        BaseCipher defaultCipher = getInstance().getDefaultCipher();
        // Uses the flag captured in the SDKJson rather than the current dynamic key, so a key set
        // after the object was created does not change its choice.
        BaseCipher cipher = isDefault ? defaultCipher : getInstance().getDynamicCipher();
        final String outJson = cipher.encrypt(dataJson);
        map.put("data", outJson);
      }
      json = objectMapper.writeValueAsString(map);
    } catch(Exception e) {
      // Any serialization or cipher error is rethrown unchecked with the cause attached, so build
      // never returns a half-built value.
      throw new IllegalStateException("Failed to build sdk_json.", e);
    }


    Map<String, String> dataMap = new HashMap<>(2);
    dataMap.put("sdk_json", json);

    String token = getInstance().getToken();
    // The token field is added only when a token is present. The value goes out as stored.
    if(token != null) {
      dataMap.put("token", token);
    }
    return Util.urlEncode(dataMap);

  }

  public static DataResult parse(String json, boolean encryt, boolean compress) {
    DataResult result = new DataResult();

    JSONObject map = null;
    String checkError = null;
    try {
      // Text that is not a JSON object ends up with error code "-1", the exception text as
      // message, and the raw input as result.
      map = new JSONObject(json);
    } catch(Exception e) {
      Logger.e(TAG, "Failed to check data.", e);
      checkError = "Failed to check data: " + e.toString();
    }
    //有问题
    if(checkError != null) {
      result.setErrorCode("-1");
      result.setErrorMessage(checkError);
      result.setResult(json);

      return result;

    }
    // A missing "data" key counts as a failure, and its message comes from ErrorCode.msg applied
    // to the response's "msg".
    if(map.opt("data") == null) {
      result.setErrorCode("-1");
      result.setErrorMessage(ErrorCode.msg(map.optString("msg")));
      result.setResult(json);

      return result;
    } else {
      Object data = map.opt("data");
      result.setErrorCode((String) map.opt("result"));
      result.setErrorMessage((String) map.opt("msg"));

      if(encryt) {
        //解密
        encryptParse(json, result, data);

      } else {
        result.setResult(data.toString());


      }

      // Decompression runs after the decryption step, so a payload that was compressed and then
      // encrypted is undone in reverse order.
      if(compress) {
        //解压
        decompress(json, result, result.getResult());
      }

    }

    return result;
  }

  private static void encryptParse(String json, DataResult result, Object data) {
    // Mirrors the key choice in build: with no dynamic key set, it decrypts with the fixed default
    // key.
    BaseCipher cipher = TextUtils.isEmpty(getInstance().getDynamicKey())
        ? getInstance().getDefaultCipher(CIPHER_TYPE) : getInstance().getDynamicCipher();
    String dataString = data.toString();
    try {
      dataString = cipher.decrypt(dataString);
      result.setResult(dataString);
    } catch(Exception e) {
      Logger.e(TAG, "Decrypt 'data' failed: " + dataString, e);
      result.setErrorCode("-1");
      result.setErrorMessage("Decrypt 'data' failed: " + e.toString());
      // On failure, result is reset to the raw response JSON.
      result.setResult(json);
    }
  }

  private static void decompress(String json, DataResult result, String data) {

    try {
      // The text is first Base64-decoded to bytes, which are then passed to GZipUtils.decompress.
      result.setResult(GZipUtils.decompress(
          Base64.decode(data.getBytes(CHARSET_NAME), Base64.DEFAULT)));
    } catch(Exception e) {
      result.setErrorCode("-1");
      result.setErrorMessage("Decompress 'data' failed: " + e.toString());
      result.setResult(json);
    }
  }


}
