/*
 * Read-only answer holder for the area-code picker: a default code and its length tip beside the
 * list of AreaCode choices. Nothing here sets the fields, and the getter hands out the list
 * itself, not a copy.
 */
package com.solrotra.sdk.oversea.na.user.entity;

import java.util.List;

/**
 * Mobile area codes from the SDK server: the default code with its input tip and every selectable
 * code.
 */
public class MobileAreaCodeData {

    private String default_area_code;

    private String default_mobile_length_input_tip;

    private List<AreaCode> area_code_country_data;

    public String getDefault_area_code() {
        return default_area_code;
    }

    public String getDefault_mobile_length_input_tip() {
        return default_mobile_length_input_tip;
    }

    public List<AreaCode> getArea_code_country_data() {
        return area_code_country_data;
    }
}
