/*
 * Hypermedia-style link holding a target href, its relation name and the HTTP methods allowed on
 * it, with constants for common relations and methods.
 */
package com.valberex.architecture.component.shared.domain;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class Link implements Serializable {
    public static final String REL_SELF = "self";

    public static final String GET = "GET";
    public static final String PUT = "PUT";
    public static final String POST = "POST";
    public static final String DELETE = "DELETE";

    public static final String REL_IMAGE = "image";

    private String href;
    private String rel;
    private String[] methods;

    public Link(String href, String rel, String... methods) {
        this.methods = methods;
        this.href = href;
        this.rel = rel;
    }

    public String getHref() {
        return href;
    }

    public void setBaseUrl(String baseUrl) {
        // Prepends the base on every call: a base of "/api" turns "/x" into "/api/x", and a second
        // call gives "/api/api/x".
        this.href = baseUrl + this.href;
    }

    public List<String> getMethods() {
        return Arrays.asList(methods);
    }
}
