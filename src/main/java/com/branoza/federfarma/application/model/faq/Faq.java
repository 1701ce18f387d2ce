/*
 * Map-backed FAQ entry: getTitle and getContent each read the nested "rendered" string under the
 * "title" or "content" key.
 */
package com.branoza.federfarma.application.model.faq;

import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;

public class Faq extends HashMap {
    public String getTitle(){
        // Throws NullPointerException when the key is absent and ClassCastException when its value
        // is not a LinkedTreeMap.
        LinkedTreeMap ltm = (LinkedTreeMap)get("title");
        return (String)ltm.get("rendered");
    }
    public String getContent(){
        LinkedTreeMap ltm = (LinkedTreeMap)get("content");
        return (String)ltm.get("rendered");
    }

}
