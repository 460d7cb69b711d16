package com.ixtatec.assistant;

/**
 * 回调Listener接口
 */
public interface CallbackListener {
}
