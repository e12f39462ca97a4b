/*
 * Serializable result of a nearby-location lookup: a status code, one page of items, whether the
 * full set is loaded, and a token for requesting the next page.
 */
package com.cylerix.common.location.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NearLocationData implements Serializable {
    private static final long serialVersionUID = 856670849506240342L;

    /**
     * Starts at 0, which equals FAILURE until a caller sets SUCCESS.
     */
    public int status = 0;
    public boolean isAllData = false;
    public List<NearLocationBean> list = new ArrayList<>();
    public String nextPageToken = null;

    public static final int SUCCESS = 1;
    public static final int FAILURE = 0;
}
