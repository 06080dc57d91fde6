/*
 * Read-only holder of one area code and the phone-length input tip shown with it; nothing in the
 * class sets either field.
 */
package com.solrotra.sdk.oversea.na.user.entity;

/**
 * One selectable mobile area code, as the SDK server lists it in area_code_country_data.
 */
public class AreaCode {

    private String area_code;

    private String mobile_length_input_tip;

    public String getArea_code() {
        return area_code;
    }

    public String getMobile_length_input_tip() {
        return mobile_length_input_tip;
    }
}
