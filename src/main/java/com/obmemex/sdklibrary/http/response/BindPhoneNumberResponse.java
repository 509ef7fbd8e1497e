/*
 * Phone-binding reply with only the inherited state and msg.
 */
package com.obmemex.sdklibrary.http.response;

public class BindPhoneNumberResponse extends BaseResponse {
}
