/*
 * The token field has only a getter and no setter in this class.
 */
package com.branoza.federfarma.application.model.login;

public class AuthenticateResponse {
    private String token;

    public String getToken() {
        return token;
    }
}
