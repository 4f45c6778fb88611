/*
 * Runs a screen dispatcher on its own thread. Every 30 ms it reads GameView.mode and constructs
 * the screen for that mode. The screens' start/init calls run their own loops, and
 * StageSelectCanvas, for example, returns only when it finishes. On the first start, the new
 * thread is handed to a MediaPlayer instead of being started. Later calls start it directly.
 */
import javax.microedition.lcdui.Graphics;

public class GameLoop implements Runnable {

	public static MediaPlayer audioPlayer = null;

	public static boolean audioReady = false;

	boolean stop;

	GameView canvas;

	Graphics graphics;

	String message;

	public GameLoop(GameView game) {
		canvas = game;
		graphics = game.graphics;
		// Mode 0 makes the music option screen the first dispatched.
		GameView.mode = 0;
	}

	public void start() {
		stop = false;
		Thread t = new Thread(this);
		// audioPlayer is static, so the MediaPlayer is built only once across GameLoop instances.
		if (audioPlayer == null) {
			audioPlayer = new MediaPlayer(Midlet.instance, canvas, t, -6, -7,
					canvas.getWidth(), canvas.getHeight(), "audio/amr");
			audioReady = MediaPlayer.READY;
		} else {
			t.start();
		}
	}

	public void run() {
		while (!stop) {
			dispatchScreen();
			try {
				Thread.sleep(30);
			} catch (InterruptedException ex) {
				System.out.println("MainControl Error:" + ex);
			}
		}
	}

	public void dispatchScreen() {
		try {
			System.out.println("   KeyCodeSet.flowKeyCodeSet.flow "
					+ GameView.mode);
			// Each case builds a fresh screen object, so no screen state survives a mode change
			// except what lives in GameView statics.
			switch (GameView.mode) {
			case 0:
				new MusicOptionCanvas(canvas).start();
				System.gc();
				break;
			case 1:
				new ImageUtil(canvas).start();
				break;
			case 2:
				new GameScreen(canvas).loadResources();
				break;
			case 3:
				new StageSelectCanvas(canvas).init();
				break;
			case 4:
				new RaceScreen(canvas).init();
				break;
			case 5:
				new SplashCanvas(canvas).start();
				break;
			case 6:
				// plain text message; any key returns to mode 1
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, 360, 360);
				graphics.setColor(255, 255, 255);
				graphics.drawString(message, 0, 0, 0);
				canvas.flushGraphics();

				if (GameView.activeKey != 0)
					GameView.mode = 1;
				break;
			default:
				break;
		}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
