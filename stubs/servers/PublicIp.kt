// Stand-in for the public-IP lookup (api.ipify.org) that tools/AppUtils.getMyPublicIpAsync
// reads: it answers the caller's address as plain text.
package com.norlelio.stubs

class PublicIp {
    fun answer(call: Call): Answer =
        if (call.method == "GET") Answer(200, call.caller.hostAddress.toByteArray(), "text/plain") else Answer(405)
}
