/*
 * Wraps one capAccountId value as a request object.
 */
package com.ralvirex.premiumapp3.services.data

class GetCapVehicleSpecificationsRequest(val capAccountId: Long)
