/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.caldedex.driver.model;

public class OnGoingTripsModel {
}
