package com.cylerix.common.location.model;

import java.io.Serializable;

/**
 * One place of a nearby-location result page.
 */
public class NearLocationBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
