/*
 * Maps each supported HTTP verb to the method name passed to OkHttp's Request.Builder.
 */
package com.lorrirex.common.okhttp;

public enum  RequestMethod {
	HEAD("HEAD"),
	GET("GET"),
	POST("POST"),
	DELETE("DELETE");

	private String name;

	RequestMethod(String name){
		this.name = name;
	}

	String getName(){
		return this.name;
	}
}
