/*
 * checkSign never reports success: the only results it can return are RESULT_INVALID_PARAM and
 * RESULT_CHECK_SIGN_FAILED.
 */
package com.caldelor.pay.alipay.util;

/**
 * Checks the sign of an Alipay result string. No Alipay public key ships with the app, so no
 * sign can be verified: a signed result, or one that claims success (9000) without a sign, is
 * refused; any other result is an invalid parameter.
 */
public class ResultChecker {
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;

	private final String content;

	public ResultChecker(String content) {
		this.content = content;
	}

	public int checkSign() {
		if (content == null) {
			return RESULT_INVALID_PARAM;
		}
		// These are plain substring tests with no parsing, so a "sign=" anywhere in the text
		// counts, even inside another field's value.
		if (content.indexOf("sign=") >= 0 || content.indexOf("resultStatus={9000}") >= 0) {
			return RESULT_CHECK_SIGN_FAILED;
		}
		return RESULT_INVALID_PARAM;
	}
}
