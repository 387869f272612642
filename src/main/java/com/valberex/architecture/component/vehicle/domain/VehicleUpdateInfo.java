package com.valberex.architecture.component.vehicle.domain;

import com.valberex.architecture.component.shared.domain.BaseDomain;

import java.util.List;

/**
 * The firmware update a bike needs: the modules to update in order ("STM", "BLE", "NRFBL"), the
 * file of each under its link ("stm", "ble", "nrfbl"), their checksums, the versions the bike has,
 * and the bike's Bluetooth address and name.
 */
public class VehicleUpdateInfo extends BaseDomain {
    private List<String> updateOrder;
    private Integer stmVersion;
    private Integer bleVersion;
    private String stmChecksum;
    private String bleChecksum;
    private String softDeviceChecksum;
    private String bleAdr;
    private String bleName;

    public List<String> getUpdateOrder() {
        return updateOrder;
    }

    public void setUpdateOrder(List<String> updateOrder) {
        this.updateOrder = updateOrder;
    }

    public Integer getStmVersion() {
        return stmVersion;
    }

    public void setStmVersion(Integer stmVersion) {
        this.stmVersion = stmVersion;
    }

    public Integer getBleVersion() {
        return bleVersion;
    }

    public void setBleVersion(Integer bleVersion) {
        this.bleVersion = bleVersion;
    }

    public String getStmChecksum() {
        return stmChecksum;
    }

    public void setStmChecksum(String stmChecksum) {
        this.stmChecksum = stmChecksum;
    }

    public void setBleChecksum(String bleChecksum) {
        this.bleChecksum = bleChecksum;
    }

    public void setSoftDeviceChecksum(String softDeviceChecksum) {
        this.softDeviceChecksum = softDeviceChecksum;
    }

    public String getBleAdr() {
        return bleAdr;
    }

    public void setBleAdr(String bleAdr) {
        this.bleAdr = bleAdr;
    }

    public String getBleName() {
        return bleName;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }
}
