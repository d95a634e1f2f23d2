/*
 * Pairs an entity id with its display name.
 */
package com.pelranix.esaypayall.model

data class EntityTypeModel(
    val entity_id: String,
    val entity_name: String
) {
    /**
     * Spinners and ArrayAdapter show entity_name, because they display an item's toString.
     */
    override fun toString(): String {
        return entity_name
    }
}
