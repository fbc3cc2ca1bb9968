/*
 * Supplies the mechanism name "DIGEST-MD5"; the rest of the authentication exchange is inherited
 * unchanged from SASLMechanism.
 */
package org.jivesoftware.smack.sasl2;

import org.jivesoftware.smack.SASLAuthentication;

/**
 * 说明:使用Digest-MD5机制登陆认证方式
 * <p/>
 * Title: SASLDigestMD5Mechanism.java
 */

public class SASLDigestMD5Mechanism extends SASLMechanism {

    public SASLDigestMD5Mechanism(SASLAuthentication saslAuthentication) {
        super(saslAuthentication);
    }

    @Override
    protected String getName() {
        return "DIGEST-MD5";
    }
}
