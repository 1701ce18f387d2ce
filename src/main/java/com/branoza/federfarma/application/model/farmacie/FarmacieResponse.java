package com.branoza.federfarma.application.model.farmacie;

import java.util.ArrayList;

/**
 * A named list type, so a top-level array maps to a single class.
 */
public class FarmacieResponse extends ArrayList<Farmacia> {

}
