package com.valberex.architecture.component.passwordrecovery;

/**
 * What the password recovery view asks of its controller.
 */
public interface UserPasswordRecoveryViewListener {
    void onSendClicked(String email);

    void onCloseClicked();
}
