/*
 * Block id and name; toString gives just the block name.
 */
package com.pelranix.esaypayall.model

class BlockDpModel(val block_id: String, val block_name: String) {
    override fun toString(): String {
        return block_name
    }
}
