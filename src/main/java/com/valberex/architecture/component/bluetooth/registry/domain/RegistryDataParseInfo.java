/*
 * Plain holder for one registry value's parse settings: a registry id, a calculation expression
 * string, a DataType and a show string, with no logic of its own.
 */
package com.valberex.architecture.component.bluetooth.registry.domain;

public class RegistryDataParseInfo {
    private String registryId;
    private String calculation;
    private DataType type;
    /**
     * Only settable through setShow; both constructors leave it null.
     */
    private String show;

    public RegistryDataParseInfo() {
    }

    /**
     * Sets the three parse fields and leaves show null until setShow is called.
     */
    public RegistryDataParseInfo(String registryId, String calculation, DataType type) {
        this.registryId = registryId;
        this.calculation = calculation;
        this.type = type;
    }

    public String getRegistryId() {
        return registryId;
    }

    public String getCalculation() {
        return calculation;
    }

    public DataType getType() {
        return type;
    }

    public void setRegistryId(String registryId) {
        this.registryId = registryId;
    }

    public void setCalculation(String calculation) {
        this.calculation = calculation;
    }

    public void setType(DataType type) {
        this.type = type;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }
}
