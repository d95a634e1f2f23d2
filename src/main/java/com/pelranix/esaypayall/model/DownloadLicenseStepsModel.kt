/*
 * Pairs an id string with one step's text, both reassignable.
 */
package com.pelranix.esaypayall.model

class DownloadLicenseStepsModel(
    var dl_id: String,
    var dl_steps: String
) {
}
