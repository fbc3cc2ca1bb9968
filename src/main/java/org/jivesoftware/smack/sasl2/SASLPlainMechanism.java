/*
 * Supplies the mechanism name "PLAIN"; every other step of the exchange is inherited unchanged
 * from SASLMechanism.
 */
package org.jivesoftware.smack.sasl2;

import org.jivesoftware.smack.SASLAuthentication;

/**
 * 说明:使用普通机制登陆认证方式
 * <p/>
 * Title: SASLPlainMechanism.java
 */

public class SASLPlainMechanism extends SASLMechanism {

    public SASLPlainMechanism(SASLAuthentication saslAuthentication) {
        super(saslAuthentication);
    }

    @Override
    protected String getName() {
        return "PLAIN";
    }
}
