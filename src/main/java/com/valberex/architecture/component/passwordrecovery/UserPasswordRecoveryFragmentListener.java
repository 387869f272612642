package com.valberex.architecture.component.passwordrecovery;

/**
 * Asked to close the password recovery screen.
 */
public interface UserPasswordRecoveryFragmentListener {
    void hidePasswordRecoveryView();
}
