/*
 * Lists the banner variants together with the string ids that the banner screens use in analytics
 * events and store campaign tags, and maps an id back to its constant.
 */
package com.garmemex.app.smartpharma;

import java.io.Serializable;

public enum ABTestingEnum implements Serializable {

    GENTLE_A("gentle_a"), GENTLE_B("gentle_b"),
    SKIPPABLE_A("skippable_a"), SKIPPABLE_B("skippable_b"), SKIPPABLE_C("skippable_c"), SKIPPABLE_D("skippable_d"),
    NONSKIPPABLE("nonskippable"), NONE("none");

    final String mId;
    ABTestingEnum(String pId) {
        this.mId = pId;
    }

    /**
     * Scans values() in declaration order and returns the first exact, case-sensitive match; an
     * unknown id, or a null one, falls through to null.
     */
    public static ABTestingEnum getBannerFromString(String id) {
        for(ABTestingEnum ab : ABTestingEnum.values()) {
            if(ab.mId.equals(id)) {
                return ab;
            }
        }
        return null;
    }
}
