/*
 * Both credentials are set once, by the constructor; the class has no getters or setters for them.
 */
package com.branoza.federfarma.application.model.login;

/**
 * Body of the authenticate request.
 */
public class AuthenticateRequest {
    private String email;
    private String password;

    public AuthenticateRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
