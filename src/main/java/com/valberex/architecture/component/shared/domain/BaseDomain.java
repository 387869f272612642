/*
 * Serializable domain base holding a numeric id and a map of links keyed by relation name, with
 * queries over those links that return false or null when a link is missing.
 */
package com.valberex.architecture.component.shared.domain;

import java.io.Serializable;
import java.util.HashMap;

public class BaseDomain implements Serializable {
    protected long id;

    private HashMap<String, Link> links;

    public HashMap<String, Link> getLinks() {
        return links;
    }

    public boolean hasLink(String rel) {
        // False both when no link map is set and when the relation is absent or mapped to null.
        return links != null && links.get(rel) != null;
    }

    public String getLink(String rel) {
        if (!hasLink(rel)) {
            return null;
        }

        return links.get(rel).getHref();
    }

    public boolean linkHasMethod(String rel, String method) {
        return hasLink(rel) && links.get(rel).getMethods().contains(method);
    }

    public long getId() {
        return id;
    }

    public void setId(long id){
        this.id = id;
    }

    public void setLinks(HashMap<String, Link> links) {
        this.links = links;
    }
}
