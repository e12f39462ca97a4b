/*
 * Wraps one template_info object in the same type the template list uses.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

public class TemplateDetailsEntities {
    @SerializedName("template_info")
    public TemplateEntities.Entities entities;
}
