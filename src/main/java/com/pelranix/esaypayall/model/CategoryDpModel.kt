/*
 * Category id and name; toString returns the category name alone.
 */
package com.pelranix.esaypayall.model

class CategoryDpModel(val category_id: String, val category_name: String) {

    override fun toString(): String {
        return category_name
    }
}
