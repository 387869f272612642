/*
 * Same link handling as BaseDomain but with a string id; this class has no setter for the link
 * map.
 */
package com.valberex.architecture.component.shared.domain;

import java.io.Serializable;
import java.util.HashMap;

public class BaseStringDomain implements Serializable {
    protected String id;

    private HashMap<String, Link> links;

    public HashMap<String, Link> getLinks() {
        return links;
    }

    public boolean hasLink(String rel) {
        return links != null && links.get(rel) != null;
    }

    public String getLink(String rel) {
        if (!hasLink(rel)) {
            return null;
        }

        return links.get(rel).getHref();
    }

    public boolean linkHasMethod(String rel, String method) {
        // Returns false rather than throwing when the relation is missing, because hasLink is
        // checked first.
        return hasLink(rel) && links.get(rel).getMethods().contains(method);
    }

    public String getId() {
        return id;
    }

    public void setId(String id){
        this.id = id;
    }
}
