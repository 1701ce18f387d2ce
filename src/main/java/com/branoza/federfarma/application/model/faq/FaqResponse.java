/*
 * Concrete ArrayList of Faq entries that adds no members of its own.
 */
package com.branoza.federfarma.application.model.faq;

import java.util.ArrayList;

public class FaqResponse extends ArrayList<Faq> {
}
