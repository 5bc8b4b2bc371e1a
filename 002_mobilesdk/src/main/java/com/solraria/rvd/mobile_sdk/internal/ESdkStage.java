/*
 * Lists the SDK stages. Each stage pairs a flavor name with string resource ids for its display
 * name and default URL.
 */
package com.solraria.rvd.mobile_sdk.internal;

import android.support.annotation.StringRes;

import com.solraria.rvd.mobile_sdk.R;

public enum  ESdkStage {
    PRODUCTION("production",R.string.sd_name_p,R.string.sd_url_p),
    PRE_LIVE("prelive",R.string.sd_name_pl,R.string.sd_url_pl),
    COVERAGEVAL1("coverageval1",R.string.sd_name_coverageval1,R.string.sd_url_coverageval1),
    COVERAGEVAL2("coverageval2",R.string.sd_name_coverageval2,R.string.sd_url_coverageval2),
    COVERAGEVAL3("coverageval", R.string.sd_name_coverageval3,R.string.sd_url_coverageval3),
    /**
     * COVVAL1 to COVVAL3 reuse the name resources of COVERAGEVAL1 to COVERAGEVAL3. They differ
     * only in flavor name and URL resource.
     */
    COVVAL1("covval1", R.string.sd_name_coverageval1,R.string.sd_url_covval1),
    COVVAL2("covval2", R.string.sd_name_coverageval2,R.string.sd_url_covval2),
    COVVAL3("covval3", R.string.sd_name_coverageval3,R.string.sd_url_covval3)
    ;

    public final @StringRes int humanReadableNameResourceId;
    public final @StringRes int defaultUrl;
    public final String flavorName;

    /**
     * Arguments come in the order flavor name, name resource, URL resource, which differs from the
     * field declaration order.
     */
    ESdkStage(String flavorName,int humanReadableNameResourceId,int defaultUrl) {
        this.flavorName=flavorName;
        this.humanReadableNameResourceId = humanReadableNameResourceId;
        this.defaultUrl=defaultUrl;
    }

}
