/*
 * Stand-in for com.github.ppamorim.dragger.DraggerPosition (the Dragger library), which is not
 * served here; only the members this app calls.
 */
package com.github.ppamorim.dragger;

/**
 * The edge a DraggerView's content is anchored to; it is dragged away from that edge.
 */
public enum DraggerPosition {
    TOP
}
