package com.valberex.architecture.component.user.fragment;

/**
 * Offers the ways to contact support, with the details support needs.
 */
public interface ContactSupportViewPresenter {
    void showContactOptions(String email, String url, String details);
}
