/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A partner shop.
 */
package com.sdk.api.client.core.bean.partner;

public class PartnerShop extends Partner {
}
