package com.ixtatec.assistant.sdk.biz.other.incentive.bean;

import java.io.Serializable;

/**
 * A partner app of the incentive tasks, as kept in the saved task file.
 */
public class IncentiveApp implements Serializable {
    private String pkgName;
}
