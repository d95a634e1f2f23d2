// Stand-in for the fingerprint scanner's RD service app (the in.gov.uidai.rdservice.fp.CAPTURE intent): builds the PID block it returns.
package com.pelranix.esaypayall.backend

import java.util.Base64

object RdService {
    /** The PID_DATA answer to a capture asked with [pidOptions]; [fingerPlaced] false answers as a timed-out capture. */
    fun capture(pidOptions: String, fingerPlaced: Boolean = true): String {
        fun opt(name: String, default: String) = Regex("$name=\"([^\"]*)\"").find(pidOptions)?.groupValues?.get(1) ?: default
        if (!fingerPlaced) return "<?xml version=\"1.0\"?><PidData><Resp errCode=\"700\" errInfo=\"Capture timed out\" " +
            "fCount=\"0\" fType=\"${opt("fType", "2")}\" nmPoints=\"0\" qScore=\"0\"/></PidData>"
        fun b64(n: Int) = Base64.getEncoder().encodeToString(ByteArray(n).also { Backend.random.nextBytes(it) })
        val type = if (opt("format", "0") == "1") "P" else "X"
        return "<?xml version=\"1.0\"?><PidData>" +
            "<Resp errCode=\"0\" errInfo=\"Capture Success\" fCount=\"${opt("fCount", "1")}\" fType=\"${opt("fType", "2")}\" nmPoints=\"38\" qScore=\"74\"/>" +
            "<DeviceInfo dpId=\"MANTRA.MSIPL\" rdsId=\"MANTRA.AND.001\" rdsVer=\"1.0.8\" mi=\"MFS100\" mc=\"${b64(24)}\" dc=\"${Backend.hex(16)}\"/>" +
            "<Skey ci=\"20291231\">${b64(256)}</Skey><Hmac>${b64(48)}</Hmac>" +
            "<Data type=\"$type\">${b64(512)}</Data></PidData>"
    }
}
