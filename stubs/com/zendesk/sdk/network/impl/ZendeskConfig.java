package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.sdk.model.access.AnonymousIdentity;

/**
 * Stand-in for the support desk's configuration: keeps what it is given, connects nowhere.
 */
public enum ZendeskConfig {
    INSTANCE;

    private String url;
    private String applicationId;
    private String clientId;
    private AnonymousIdentity identity;

    public void init(Context context, String url, String applicationId, String clientId) {
        this.url = url;
        this.applicationId = applicationId;
        this.clientId = clientId;
    }

    public void setIdentity(AnonymousIdentity identity) {
        this.identity = identity;
    }
}
