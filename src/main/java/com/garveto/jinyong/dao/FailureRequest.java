package com.garveto.jinyong.dao;

/**
 * Error body of a failed request: {"msg": "..."}.
 */
public class FailureRequest extends BaseDao {

    private String msg;

    public String getMsg() {
        return msg;
    }
}
