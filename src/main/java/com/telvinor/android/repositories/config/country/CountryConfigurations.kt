package com.telvinor.android.repositories.config.country

/**
 * Shorthand for countries that have deliveryareas and only accept orders
 * that are inside these polygons.
 */
fun String.internalCountryCodeIsPolygonOnly() =
            this == Country.COUNTRYCODE_BG
            || this == Country.COUNTRYCODE_RO

/**
 * Shorthand extension method that provides a country with the ability
 * to check whether or not it's poly only.
 */
fun Country.isPolygonOnly() = countryInternalCode.internalCountryCodeIsPolygonOnly()

/**
 * Shorthand for countries that have a 'locationtree' in their location filter.
 */
fun String.internalCountryCodeUsesLocationTree() =
            this == Country.COUNTRYCODE_VN

/**
 * Shorthand extension method that extracts the internal country code if available
 * and calls internalCountryCodeUsesLocationTree() for it.
 */
fun Country.usesLocationTree() = countryInternalCode.internalCountryCodeUsesLocationTree()

/**
 * Whether addresses for this internal country code have the house number in front.
 */
fun String.hasHouseNumberInFront() =
            this == Country.COUNTRYCODE_VN

/**
 * Checks hasHouseNumberInFront() for the internal country code of this country.
 */
fun Country.hasHouseNumberInFront() = countryInternalCode.hasHouseNumberInFront()
