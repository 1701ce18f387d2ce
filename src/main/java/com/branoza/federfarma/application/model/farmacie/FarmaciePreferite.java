/*
 * Concrete ArrayList of Farmacia entries that adds no members of its own.
 */
package com.branoza.federfarma.application.model.farmacie;

import java.util.ArrayList;

public class FarmaciePreferite  extends ArrayList<Farmacia> {
}
