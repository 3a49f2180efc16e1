/*
 * One-method callback that hands an int position to its implementer.
 */
package com.calrivex.girly.wallpapers;

public interface OnPhotoClickListener {

    void openPhotoAt(int position);
}
