package com.ixtatec.assistant.sdk.biz.video.bean;

/**
 * The result of a like; the like request's answer is not read.
 */
public class ThumbUpBean {
}
