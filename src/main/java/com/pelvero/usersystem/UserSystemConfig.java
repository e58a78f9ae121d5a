package com.pelvero.usersystem;

public class UserSystemConfig {
    /** The kind of message sent to the game script; the order is part of the contract with it. */
    public enum USAction {
        kActionLogin, kActionLogout, kActionPurchase, kActionExtraApi
    }
}
