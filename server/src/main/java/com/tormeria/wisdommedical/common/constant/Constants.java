/*
 * Holds two string keys for a trace id: a general key and an HTTP header name.
 */
package com.tormeria.wisdommedical.common.constant;

public class Constants
{
	/** 请求TRACE_ID */
	public static final String TRACE_ID = "trace_id";

	/** HTTP请求头中TRACE_ID标识 */
	public static final String HTTP_HEADER_TRACE_ID = "app_trace_id";

}
