/*
 * Implements the SASL ANONYMOUS mechanism on top of SASLMechanism. Both credential-taking
 * authenticate overloads ignore their arguments and call the no-argument authenticate. That method
 * sends an auth element naming the mechanism with no initial data. Any server challenge is
 * answered with an empty response, whatever the challenge contains.
 */
package org.jivesoftware.smack.sasl2;

import java.io.IOException;

import org.apache.harmony.javax.security.auth.callback.CallbackHandler;
import org.jivesoftware.smack.SASLAuthentication;

/**
 * 说明:匿名客户登陆认证机制
 * <p/>
 * Title: SASLAnonymous.java
 */

public class SASLAnonymous extends SASLMechanism {

    public SASLAnonymous(SASLAuthentication saslAuthentication) {
        super(saslAuthentication);
    }

    @Override
    protected String getName() {
        return "ANONYMOUS";
    }

    /**
     * ANONYMOUS carries no credentials, so username, host and the callback handler are discarded.
     */
    @Override
    public void authenticate(String username, String host, CallbackHandler cbh) throws IOException {
        authenticate();
    }

    @Override
    public void authenticate(String username, String host, String password) throws IOException {
        authenticate();
    }

    @Override
    protected void authenticate() throws IOException {
        // Send the authentication to the server
        getSASLAuthentication().send(new AuthMechanism(getName(), null));
    }

    @Override
    public void challengeReceived(String challenge) throws IOException {
        // Send an empty response to the server
        getSASLAuthentication().send(new Response());
    }

}
