/*
 * Holds one state's display name and its identifier, both strings.
 */
package com.pelranix.esaypayall.activities_aeps

data class StateModel(
        val state: String,
        val stateId: String,
);
