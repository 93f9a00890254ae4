/* Stand-in for Play In-App Review's ReviewInfo (play-review): the token of one review flow. */
package com.google.android.play.core.review;

public class ReviewInfo {
    boolean launched;
}
