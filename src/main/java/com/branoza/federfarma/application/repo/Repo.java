/*
 * Abstracts storage of a single token string, read and replaced whole.
 */
package com.branoza.federfarma.application.repo;

public interface Repo {
    String getToken();

    void setToken(String token);
}
