package SelmeVel.data;

/**
 * Base class for data providers, e.g. a PlayableDataProvider.
 */
public class DataProvider
{}
