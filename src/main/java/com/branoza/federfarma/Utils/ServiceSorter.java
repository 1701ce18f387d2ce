/*
 * Sorts services by name, ascending or descending, into a new list and leaves the caller's list
 * unchanged. List.sort is stable, so services with equal names keep their input order.
 */
package com.branoza.federfarma.Utils;

import com.branoza.federfarma.application.model.farmacie.Servizio;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ServiceSorter {

    public enum ComparisonType {
        ORDERED_ASCENDING,
        ORDERED_DESCENDING
    }


    public static List<Servizio> sortByName(List<Servizio> list, ComparisonType comparisonType) {
        List<Servizio> sortedList = new ArrayList<>(list);
        sortedList.sort(new Comparator<Servizio>() {
            @Override
            public int compare(Servizio o1, Servizio o2) {
                String firstValue = o1.getNome();
                String secondValue = o2.getNome();
                // Uses case-sensitive String.compareTo, so uppercase names sort before lowercase
                // ones. The default case shares the ascending branch, and each name must be
                // non-null or compareTo throws.
                switch (comparisonType) {
                    case ORDERED_ASCENDING:
                    default:
                        return firstValue.compareTo(secondValue);
                    case ORDERED_DESCENDING:
                        return secondValue.compareTo(firstValue);
                }
            }
        });
        return sortedList;
    }
}
