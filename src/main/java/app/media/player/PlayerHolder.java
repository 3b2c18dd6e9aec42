/*
 * Holds a PlayerImpl so a ComponentListener can reach that player.
 */
package app.media.player;

public final class PlayerHolder {
    public final PlayerImpl player;

    public PlayerHolder(PlayerImpl player) {
        this.player = player;
    }
}
