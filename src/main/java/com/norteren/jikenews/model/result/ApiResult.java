/*
 * Wraps an API response as a state code, a message and a typed payload. The two factories build
 * the success form and the failure form.
 */
package com.norteren.jikenews.model.result;

/**
 * state holds one of the four constants; only SUCCESS makes isSuccess() true.
 */
public class ApiResult<T> {

    public static final int FAIL = 0;
    public static final int SUCCESS = 1;
    public static final int TIP = 2;
    public static final int WARNING = 3;

    public int state;
    public String info;
    public T data;

    public boolean isSuccess() {
        return this.state == SUCCESS;
    }

    public T getResult() {
        return data;
    }

    public String getMessage() {
        return info;
    }

    /**
     * Sets only state and data, so getMessage() returns null on this result.
     */
    public static <T> ApiResult<T> getApiResult(T data) {
        ApiResult<T> result = new ApiResult<T>();
        result.state = SUCCESS;
        result.data = data;
        return result;
    }

    /**
     * data stays null and state is FAIL, so isSuccess() returns false.
     */
    public static <T> ApiResult<T> getErrResult(String info) {
        ApiResult<T> result = new ApiResult<T>();
        result.state = FAIL;
        result.info = info;
        return result;
    }
}
