/*
 * Login failure that carries an ERROR_CODE and an optional message. Each code holds a string,
 * which both toString and getLoginErrorCode return. getErrorMessage uses an explicit message when
 * there is one; otherwise it maps the code to a fixed Chinese text.
 */
package com.youdao.ydaccount.internet;

import android.text.TextUtils;

public class LoginException extends Exception {

    /**
     * LoginVolley matches server error codes against these strings by prefix; NETWORK_ERROR and
     * TIMEOUT_ERROR are set locally from the Volley error type.
     */
    public enum ERROR_CODE {
        UNKNOWN("-1"),
        MULTIPLE_TIMES_ERROR("412"),
        USER_NOT_EXIST("420"),
        ACCOUNT_LOCKED("422"),
        PASSWORD_ERROR("460"),
        SERVER_ERROR_1("500"),
        SERVER_ERROR_2("503"),
        NETWORK_ERROR("1001"),
        TIMEOUT_ERROR("1002"),
        WX_AUTH_DENIED("2001"),
        WX_USER_CANCEL("2002"),
        WX_AUTH_FAILED("40029");

        private String code;

        private ERROR_CODE(String code) {
            this.code = code;
        }

        /**
         * Returns the code string rather than the constant name, which prefix matching relies on;
         * for example, PASSWORD_ERROR.toString() is "460".
         */
        @Override
        public String toString() {
            return code;
        }
    }

    private ERROR_CODE errorCode;
    private String     errorMessage;

    public LoginException(ERROR_CODE errorCode) {
        this.errorCode = errorCode;
    }

    public LoginException(ERROR_CODE errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public void setErrorCode(ERROR_CODE errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getLoginErrorCode() {
        return errorCode.toString();
    }

    public String getErrorMessage() {
        String errorMessage;
        // A non-empty message wins. UNKNOWN errors built by LoginVolley with Volley's message show
        // that message, while a null or empty message falls through to the switch.
        if (!TextUtils.isEmpty(this.errorMessage)) {
            errorMessage = this.errorMessage;
        } else {
            switch (errorCode) {
                case MULTIPLE_TIMES_ERROR:
                    errorMessage = "登录错误超过6次，请稍候";
                    break;
                case USER_NOT_EXIST:
                    errorMessage = "用户名不存在";
                    break;
                case PASSWORD_ERROR:
                    errorMessage = "账号或密码错误";
                    break;
                case SERVER_ERROR_1:
                case SERVER_ERROR_2:
                    errorMessage = "服务器错误";
                    break;
                case ACCOUNT_LOCKED:
                    errorMessage = "账户被锁定";
                    break;
                case NETWORK_ERROR:
                    errorMessage = "网络错误";
                    break;
                case TIMEOUT_ERROR:
                    errorMessage = "连接超时";
                    break;
                case WX_AUTH_DENIED:
                    errorMessage = "微信用户拒绝授权";
                    break;
                case WX_AUTH_FAILED:
                    errorMessage = "微信授权错误";
                    break;
                case WX_USER_CANCEL:
                    errorMessage = "微信用户取消登录";
                    break;
                // UNKNOWN is the only code with no case of its own, so it is the one that gets
                // this generic text.
                default:
                    errorMessage = "登录错误";
            }
        }
        return errorMessage;
    }
}
