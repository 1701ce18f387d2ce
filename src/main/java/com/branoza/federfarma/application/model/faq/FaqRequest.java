/*
 * Parameters for a FAQ request: cat_faq defaults to "56" and per_page to 50, and only cat_faq has
 * accessors.
 */
package com.branoza.federfarma.application.model.faq;

public class FaqRequest {
    public String cat_faq ="56";
    public int per_page = 50;

    public FaqRequest() {
    }


    public String getCat_faq() {
        return cat_faq;
    }

    public void setCat_faq(String cat_faq) {
        this.cat_faq = cat_faq;
    }
}
