package com.belbemex.afferent.sandpuppy.models;

/**
 * Common base of the app's plain (not stored) models.
 */
public class SandPuppyMasterModel {
}
