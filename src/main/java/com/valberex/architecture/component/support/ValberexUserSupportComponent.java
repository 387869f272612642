/*
 * Holds the two support contact strings in a single shared instance, so a value set once is seen
 * by every user of it.
 */
package com.valberex.architecture.component.support;

import org.androidannotations.annotations.EBean;

/**
 * Where users get support: the contact e-mail and web page that the application configures.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ValberexUserSupportComponent {
    /**
     * Null until the application sets it.
     */
    private String contactSupportEmail;
    /**
     * Likewise null until set.
     */
    private String contactSupportUrl;

    public String getContactSupportEmail() {
        return contactSupportEmail;
    }

    public void setContactSupportEmail(String contactSupportEmail) {
        this.contactSupportEmail = contactSupportEmail;
    }

    public String getContactSupportUrl() {
        return contactSupportUrl;
    }

    public void setContactSupportUrl(String contactSupportUrl) {
        this.contactSupportUrl = contactSupportUrl;
    }
}
