package com.valberex.architecture.component.user.repository.domain;

import com.valberex.architecture.component.shared.domain.BaseDomain;

/**
 * The user's vehicle, known by its chip id, with its last cloud data and the link to fetch them
 * again ("data").
 */
public class UserVehicle extends BaseDomain {

    private String chipId;
    private VehicleCloudData data;

    public UserVehicle(String chipId) {
        this.chipId = chipId;
    }

    public String getChipId() {
        return chipId;
    }

    public VehicleCloudData getData() {
        return data;
    }
}
