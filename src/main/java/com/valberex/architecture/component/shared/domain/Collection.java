/*
 * Domain wrapper carrying a list of items along with BaseDomain's id and links.
 */
package com.valberex.architecture.component.shared.domain;

import java.util.List;

public class Collection<T> extends BaseDomain {
    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
