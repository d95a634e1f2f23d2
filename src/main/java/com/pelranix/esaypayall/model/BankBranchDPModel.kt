/*
 * Branch id and name; toString returns just the branch name.
 */
package com.pelranix.esaypayall.model

class BankBranchDPModel(val branch_id: String, val branch_name: String) {
    override fun toString(): String {
        return branch_name
    }
}
