/*
 * Pairs an id with a name; toString yields only the name.
 */
package com.pelranix.esaypayall.model

class SocialCategoryModel(val category_id : String, val category_name : String){
    override fun toString(): String {
        return category_name
    }
}
