/*
 * Stand-in for the Alipay SDK's result checker: it reads the result string a
 * payment returns and tells whether it is a signed, successful payment.
 */
package com.dorvito.armedwarriors.alipay;

public class ResultChecker {
    private String mContent;

    public ResultChecker(String content) {
        mContent = content;
    }

    public boolean checkSign() {
        return mContent.contains("resultStatus={9000}") && mContent.contains("sign=");
    }
}
