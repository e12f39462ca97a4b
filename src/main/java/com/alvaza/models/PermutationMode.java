package com.alvaza.models;

/**
 * How a scene lays out its media: one after another, or together on one canvas. Stored by ordinal.
 */
public enum PermutationMode {
    LINEAR_MODE, COMBINATION_MODE
}
