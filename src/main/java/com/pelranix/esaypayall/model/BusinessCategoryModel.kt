/*
 * Business category id and name; toString returns the name only.
 */
package com.pelranix.esaypayall.model

class BusinessCategoryModel(val business_cat_id: String, val business_cat_name: String) {
    override fun toString(): String {
        return business_cat_name
    }
}
