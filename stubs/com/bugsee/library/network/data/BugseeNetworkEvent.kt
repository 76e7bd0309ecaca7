// Stand-in for Bugsee's BugseeNetworkEvent, kept with the LaunchOptions stand-in: one recorded
// network exchange, whose body a filter may rewrite.
package com.bugsee.library.network.data

class BugseeNetworkEvent(var body: String?)
