/*
 * Plain singleton holder for the menu's four link URLs and a GPS flag. Each value is whatever its
 * setter last stored. Until set, each URL is null and hasGps is false. TopMenuFragment reads the
 * URLs when a link button is clicked.
 */
package com.valberex.architecture.component.menu;

import org.androidannotations.annotations.EBean;

/**
 * The links the menu offers and whether the menu has the GPS entries, as the application
 * configures them.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ValberexUserMenuComponent {
    private String facebookUrl;
    private String instagramUrl;
    private String webUrl;
    private String twitterUrl;
    /**
     * Read through hasGps() rather than a get-style getter. Defaults to false.
     */
    private boolean hasGps;

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public void setInstagramUrl(String instagramUrl) {
        this.instagramUrl = instagramUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    public boolean hasGps() {
        return hasGps;
    }

    public void setHasGps(boolean hasGps) {
        this.hasGps = hasGps;
    }
}
