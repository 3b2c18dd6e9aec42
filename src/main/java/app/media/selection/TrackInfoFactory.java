/*
 * Builds an immutable list for one renderer's track group from its support values.
 */
package app.media.selection;

import app.media.common.TrackGroup;

import com.google.common.collect.ImmutableList;

public interface TrackInfoFactory {
    ImmutableList create(int rendererIndex, TrackGroup group, int[] supports);
}
