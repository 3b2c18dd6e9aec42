/*
 * One track's place (its renderer index, group and index within the group) with the selection
 * parameters, support level and two labels, all fixed at construction.
 */
package app.media.selection;

import app.media.common.TrackGroup;

/** One track of a renderer's track group, with its support level and labels. */
public final class TrackInfo {
    public final int rendererIndex;
    public final TrackGroup group;
    /**
     * Nothing here checks that trackIndex lies between 0 and group.length - 1.
     */
    public final int trackIndex;
    public final TrackParameters parameters;
    public final int support;
    public final String label;
    public final String secondaryLabel;

    public TrackInfo(int rendererIndex, TrackGroup group, int trackIndex, TrackParameters parameters, int support, String label, String secondaryLabel) {
        this.rendererIndex = rendererIndex;
        this.group = group;
        this.trackIndex = trackIndex;
        this.parameters = parameters;
        this.support = support;
        this.label = label;
        this.secondaryLabel = secondaryLabel;
    }
}
