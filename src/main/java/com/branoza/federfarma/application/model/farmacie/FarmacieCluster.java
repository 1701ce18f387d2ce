/*
 * Map marker item for the Maps Android clustering library: as a ClusterItem it supplies position,
 * title and snippet to the clusterer. It also carries an id and flags for open, selected, favorite
 * and default state. Only the open and search-result flags have setters; the others are fixed at
 * construction.
 */
package com.branoza.federfarma.application.model.farmacie;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class FarmacieCluster implements ClusterItem {
    LatLng mPosition;
    String mTitle;
    String mSnippet;
   boolean mIsOpen;
   int mId;
    boolean mIsSelected;
    boolean mIsFavorite;
    boolean mIsDefault;
    /**
     * Not a constructor argument: it starts false and changes only through setSearchResult.
     */
    boolean isSearchResult=false;

    /**
     * Argument order matters, because five booleans and an int sit side by side and swapped
     * booleans still compile.
     */
    public FarmacieCluster(LatLng position, String title, String snippet, boolean mIsOpen, int mId, boolean mIsSelected, boolean mIsFavorite, boolean mIsDefault) {
        this.mPosition = position;
        this.mTitle = title;
        this.mSnippet = snippet;
        this.mIsOpen = mIsOpen;
        this.mId = mId;
        this.mIsSelected = mIsSelected;
        this.mIsFavorite = mIsFavorite;
        this.mIsDefault = mIsDefault;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    public int getId() {
        return mId;
    }

    @Override
    public String getSnippet() {
        return mSnippet;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public boolean isDefault() {
        return mIsDefault;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public boolean isSearchResult() {
        return isSearchResult;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setOpen(boolean mIsOpen) {
        this.mIsOpen = mIsOpen;
    }

    public void setSearchResult(boolean searchResult) {
        isSearchResult = searchResult;
    }
}
