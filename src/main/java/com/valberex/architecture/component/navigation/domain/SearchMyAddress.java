package com.valberex.architecture.component.navigation.domain;

/**
 * An address of the search history with how often it was chosen.
 */
public class SearchMyAddress extends MyAddress {
    private int searchCount = 1;

    public SearchMyAddress(MyAddress address) {
        super(address.getAddress(), address.getPosition());
    }

    public int getSearchCount() {
        return searchCount;
    }

    public void setSearchCount(int searchCount) {
        this.searchCount = searchCount;
    }
}
