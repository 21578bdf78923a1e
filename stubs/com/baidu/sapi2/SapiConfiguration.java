/*
 * Stand-in for the sign-in SDK's SapiConfiguration and its Builder. It only keeps what it is
 * given; the application context is what SapiAccountManager stores the session with.
 */
package com.baidu.sapi2;

import android.content.Context;

import com.baidu.sapi2.utils.enums.Domain;

public class SapiConfiguration {

    public final Context context;
    public final String tpl;
    public final String appId;
    public final String appSignKey;
    public final boolean showRegLink;
    public final Domain environment;
    public final String skin;
    public final boolean debug;

    private SapiConfiguration(Builder b) {
        context = b.context;
        tpl = b.tpl;
        appId = b.appId;
        appSignKey = b.appSignKey;
        showRegLink = b.showRegLink;
        environment = b.environment;
        skin = b.skin;
        debug = b.debug;
    }

    public static class Builder {
        private final Context context;
        private String tpl;
        private String appId;
        private String appSignKey;
        private boolean showRegLink = true;
        private Domain environment = Domain.DOMAIN_ONLINE;
        private String skin;
        private boolean debug;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setProductLineInfo(String tpl, String appId, String appSignKey) {
            this.tpl = tpl;
            this.appId = appId;
            this.appSignKey = appSignKey;
            return this;
        }

        public Builder showRegLink(boolean show) {
            this.showRegLink = show;
            return this;
        }

        public Builder setRuntimeEnvironment(Domain domain) {
            this.environment = domain;
            return this;
        }

        public Builder skin(String skin) {
            this.skin = skin;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public SapiConfiguration build() {
            return new SapiConfiguration(this);
        }
    }
}
