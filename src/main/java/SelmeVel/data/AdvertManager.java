/*
 * A DataManager subclass with no members of its own, so it behaves exactly like DataManager.
 */
package SelmeVel.data;

public class AdvertManager extends DataManager
{}
