package com.garveto.jinyong.entity;

import com.garveto.jinyong.dao.FailureRequest;

/**
 * A body that carries only a message: {"msg": "..."}, the same shape as FailureRequest.
 */
public class MsgEntity extends FailureRequest {
}
