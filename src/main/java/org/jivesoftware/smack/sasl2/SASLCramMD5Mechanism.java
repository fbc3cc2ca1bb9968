/*
 * Supplies the mechanism name "CRAM-MD5"; every other step of the exchange is inherited unchanged
 * from SASLMechanism.
 */
package org.jivesoftware.smack.sasl2;

import org.jivesoftware.smack.SASLAuthentication;

/**
 * 说明:使用CRAM-MD5机制登陆认证方式
 * <p/>
 * Title: SASLCramMD5Mechanism.java
 */

public class SASLCramMD5Mechanism extends SASLMechanism {

    public SASLCramMD5Mechanism(SASLAuthentication saslAuthentication) {
        super(saslAuthentication);
    }

    @Override
    protected String getName() {
        return "CRAM-MD5";
    }
}
