/*
 * Lazily created process-wide holder of the API base URL, the auth token and the user credentials.
 * The first get() call sets the base URL and default credentials; the token stays null until
 * ApplicationData copies it from the Repo.
 */
package com.branoza.federfarma.application;

import com.branoza.federfarma.application.model.login.AuthenticateRequest;

public class Global {

    private static Global mGlobal;
    private String baseUrl;
    private String token;
    /**
     * Static, yet set and replaced only through get() and the instance setter.
     */
    private static AuthenticateRequest userData;

    public static Global get(){
        if(mGlobal==null){
            mGlobal=new Global();
            // The server root comes from the "federfarma.server" system property with a fallback,
            // and "/api/" is appended.
            mGlobal.baseUrl=System.getProperty("federfarma.server", "https://backend.example") + "/api/";
            userData=new AuthenticateRequest("guest@mail.example","PASSWORD_PLACEHOLDER");
        }
        return mGlobal;
    }

    public String getBaseUrl() { return baseUrl;}

    public String getToken() {return token;}

    public void setToken(String token) {this.token = token;}

    public AuthenticateRequest getUserData() {
        return userData;
    }

    public void setUserData(AuthenticateRequest mUserData) {Global.userData = mUserData;}
}
