/*
 * Holds a filter value, a date-and-time string and a label resource id. All three are set in the
 * constructor and can be replaced through setters, with no checks.
 */
package com.branoza.federfarma.application.model.farmacie;

public class DateFilter {
    String filterValue;
    String dateAndTime;
    /**
     * Boxed Integer, so it can hold null; a caller that unboxes it to int would then throw
     * NullPointerException.
     */
    Integer filterbuttonLabelRes;


    public DateFilter(String filterValue, String dateAndTime,Integer filterbuttonLabelRes) {
        this.filterValue = filterValue;
        this.dateAndTime = dateAndTime;
        this.filterbuttonLabelRes = filterbuttonLabelRes;

    }

    public String getDateAndTime() {
        return dateAndTime;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public Integer getFilterbuttonLabelRes() {
        return filterbuttonLabelRes;
    }

    public void setDateAndTime(String dateAndTime) {
        this.dateAndTime = dateAndTime;
    }

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }

    public void setFilterbuttonLabelRes(Integer filterbuttonLabelRes) {
        this.filterbuttonLabelRes = filterbuttonLabelRes;
    }
}
