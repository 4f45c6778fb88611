/*
 * Holds one MMAPI Player made from a bundled resource and realized at once. Every call runs inside
 * a try whose exceptions are dropped. If creation fails, the player is closed and nulled, and each
 * later call then throws a caught NullPointerException and does nothing.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// The game's music player over MMAPI; a resource or a device that cannot play leaves it silent
public class MidiPlayer {
    public static boolean paused;
    public static boolean pausedInGame;
    private Player player;

    public MidiPlayer(String resource, String contentType) {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(resource), contentType);
            player.realize();
        } catch (Exception e) {
            close();
        }
    }

    public void setLoopCount(int count) {
        try {
            player.setLoopCount(count);
        } catch (Exception e) {
        }
    }

    // level is the game's volume, 0..100
    public void setVolume(int level) {
        // A player without a volume control gives null here, and the call on it fails into the
        // empty catch.
        try {
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(level);
        } catch (Exception e) {
        }
    }

    public void play() {
        paused = false;
        try {
            player.start();
        } catch (Exception e) {
        }
    }

    public void stop() {
        try {
            player.stop();
        } catch (Exception e) {
        }
    }

    public void pause() {
        stop();
    }

    public void resume() {
        play();
    }

    public void close() {
        try {
            player.close();
        } catch (Exception e) {
        }
        player = null;
    }

    public boolean isFinished() {
        // Paused and stopped players count as finished too; only the STARTED state reads as still
        // playing.
        return player == null || player.getState() != Player.STARTED;
    }
}
