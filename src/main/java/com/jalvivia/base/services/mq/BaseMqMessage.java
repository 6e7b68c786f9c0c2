package com.jalvivia.base.services.mq;

import java.io.Serializable;

/**
 * mq消息体基接口，由子类实现
 *
 */
public interface BaseMqMessage extends Serializable {

}
