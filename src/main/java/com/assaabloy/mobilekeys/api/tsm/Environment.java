/*
 * A server that endpoints are set up and kept up to date against: a display name, the public key that its TLS
 * certificate is pinned to, the code that invitation codes carry in their first nibble, and its URL. The built-in
 * servers are listed in DefaultSettings; a server of one's own is made with the three-argument constructor and
 * carries CUSTOM_CODE, the code that is never derived from an invitation code.
 */
package com.assaabloy.mobilekeys.api.tsm;

import java.net.URI;

public class Environment {

    public static final int CUSTOM_CODE = 4;
    public static final Environment NONE = new Environment("", "", -1, "");
    public static final Environment PROD = new Environment("", "", 0, "");
    public static final Environment INTEGRATION = new Environment("", "", 5, "");

    private final String displayName;
    private final String publicKey;
    private final int code;
    private final String url;

    public Environment(String displayName, String publicKey, String url) {
        this(displayName, publicKey, CUSTOM_CODE, url);
    }

    protected Environment(String displayName, String publicKey, int code, String url) {
        this.displayName = displayName;
        this.publicKey = publicKey;
        this.code = code;
        this.url = url;
    }

    public String displayName() {
        return displayName;
    }

    public String publicKey() {
        return publicKey;
    }

    public int code() {
        return code;
    }

    public String url() {
        return url;
    }

    public String host() {
        return URI.create(url).getHost();
    }
}
