/*
 * ITR category name-and-id pair whose text form is the name.
 */
package com.pelranix.esaypayall.model

class ItrCategoryModel(val itr_category_name: String, val itr_category_id: String) {
    override fun toString(): String {
        return itr_category_name
    }
}
