/*
 * Holds the settings defaults and supported choices as one shared singleton. The application fills
 * it through the setters and settings controllers read it. Setters store the given references as
 * they are. Every field stays null until it is set.
 */
package com.valberex.architecture.component.settings;

import com.valberex.architecture.component.settings.model.UnitSet;

import org.androidannotations.annotations.EBean;

/**
 * Keeps the language and unit options that the application configures at start, for the settings
 * screens.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ValberexUserSettingsComponent {
    /**
     * SettingsFragment falls back to this when the user has chosen no language.
     */
    private String defaultLanguage;
    private UnitSet defaultUnits;
    /**
     * SettingsFragment cycles through these arrays with a modulo on their length, so each must be
     * non-null and non-empty before a tap reaches it.
     */
    private String[] supportedLanguages;
    private String[] supportedSpeedUnits;
    private String[] supportedTempUnits;

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public UnitSet getDefaultUnits() {
        return defaultUnits;
    }

    public void setDefaultUnits(UnitSet defaultUnits) {
        this.defaultUnits = defaultUnits;
    }

    public String[] getSupportedLanguages() {
        return supportedLanguages;
    }

    public void setSupportedLanguages(String[] supportedLanguages) {
        this.supportedLanguages = supportedLanguages;
    }

    public String[] getSupportedSpeedUnits() {
        return supportedSpeedUnits;
    }

    public void setSupportedSpeedUnits(String[] supportedSpeedUnits) {
        this.supportedSpeedUnits = supportedSpeedUnits;
    }

    public String[] getSupportedTempUnits() {
        return supportedTempUnits;
    }

    public void setSupportedTempUnits(String[] supportedTempUnits) {
        this.supportedTempUnits = supportedTempUnits;
    }
}
