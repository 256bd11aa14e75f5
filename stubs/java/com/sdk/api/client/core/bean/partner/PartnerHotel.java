/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A partner hotel.
 */
package com.sdk.api.client.core.bean.partner;

public class PartnerHotel extends Partner {
}
