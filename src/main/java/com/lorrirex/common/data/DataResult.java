/*
 * Serializable carrier for one decoded response. It holds the result text, transport error code
 * and message, business error code and message, protocol version, cipher type, dynamic key and
 * token. DataManager.parse fills the result and error fields, and toString renders the object as
 * JSON through the shared Jackson mapper.
 */
package com.lorrirex.common.data;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lorrirex.common.enums.CipherType;
import com.lorrirex.common.json.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.io.Serializable;

/**
 * 数据返回
 */
public class DataResult implements Serializable {
  private static final String TAG = "DataResult";
  /** 类型版本ID */
  private static final long serialVersionUID = -3174078021348223150L;
  /** 返回协议版本 */
  private String protocolVesion;
  /** 加密类型 */
  private CipherType cipherType;
  /** 返回中心系统的结果，解密后的结果 */
  private String result = "";
  /** 错误码 */
  private String errorCode;
  /** 错误描述 */
  private String errorMessage;
  /** 业务错误码 */
  private String businessErrorCode;
  /** 业务错误描述 */
  private String businessErrorMessage;

  /**
   * Stored independently of the key held by DataManager; parse does not set it.
   */
  private String dynamicKey;

  private String token;


  /**
   * 返回协议版本
   *
   * @return
   */
  public String getProtocolVesion() {
    return protocolVesion;
  }

  /**
   * 加密类型
   *
   * @return
   */
  public CipherType getCipherType() {
    return cipherType;
  }

  /**
   * 返回中心系统的Json结果
   *
   * @return
   */
  public String getResult() {
    return result;
  }

  /**
   * 错误码
   *
   * @return
   */
  public String getErrorCode() {
    return errorCode;
  }

  /**
   * 错误详细信息
   *
   * @return
   */
  public String getErrorMessage() {
    return errorMessage;
  }

  /**
   * 业务错误码
   *
   * @return
   */
  public String getBusinessErrorCode() {
    return businessErrorCode;
  }

  /**
   * 业务错误详细信息
   *
   * @return
   */
  public String getBusinessErrorMessage() {
    return businessErrorMessage;
  }

  public void setProtocolVesion(String protocolVesion) {
    this.protocolVesion = protocolVesion;
  }

  public void setCipherType(CipherType cipherType) {
    this.cipherType = cipherType;
  }

  /**
   * DataManager.parse may call this more than once, for example with decrypted text and then with
   * decompressed text, so the last successful step wins.
   */
  public void setResult(String result) {
    this.result = result;
  }

  public void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public void setBusinessErrorCode(String businessErrorCode) {
    this.businessErrorCode = businessErrorCode;
  }

  public void setBusinessErrorMessage(String businessErrorMessage) {
    this.businessErrorMessage = businessErrorMessage;
  }

  public void setDynamicKey(String dynamicKey) {
    this.dynamicKey = dynamicKey;
  }

  public String getDynamicKey() {
    return dynamicKey;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public String getToken() {
    return token;
  }

  @Override
  public String toString() {
    String json = "";
    try {
      // Jackson reads the properties through the public getters.
      json = JsonUtil.getJsonObjectMapper().writeValueAsString(this);
    } catch(JsonProcessingException e) {
      // If serialization fails, the error is logged and an empty string is returned instead of
      // throwing.
      Logger.e(TAG, "", e);
    }
    return json;
  }

}
