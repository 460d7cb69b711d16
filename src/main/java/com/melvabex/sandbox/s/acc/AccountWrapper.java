package com.melvabex.sandbox.s.acc;

/**
 * An account of the sandbox's account store; isSystem marks one its authenticator keeps hidden.
 */
public class AccountWrapper {
    public String name;
    public String type;
    public boolean isSystem;

    public AccountWrapper(String name, String type, boolean isSystem) {
        this.name = name;
        this.type = type;
        this.isSystem = isSystem;
    }
}
