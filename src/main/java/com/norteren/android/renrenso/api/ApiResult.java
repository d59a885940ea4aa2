package com.norteren.android.renrenso.api;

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
}
