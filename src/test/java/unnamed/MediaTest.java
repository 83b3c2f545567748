package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.AppBuilder.refs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Media (actions 16-21, VideoWidget). MicroEmulator plays wav files through Java Sound;
 * the host's sound card is replaced by SoundCard, which records what the player asks of it.
 */
public class MediaTest {

    /** A sound card for Java Sound (registered in META-INF/services) whose clips record their calls. */
    public static final class SoundCard extends MixerProvider implements InvocationHandler {
        /**
         * Static because Java Sound creates the provider itself; tests read and clear this list.
         * Vector is synchronized, so the player's threads can add to it.
         */
        static final Vector calls = new Vector();
        /**
         * An anonymous subclass, because the Mixer.Info constructor is protected.
         */
        private static final Mixer.Info INFO = new Mixer.Info("test", "unnamed", "records clips", "1") {
        };

        public Mixer.Info[] getMixerInfo() {
            return new Mixer.Info[] {INFO};
        }

        public Mixer getMixer(Mixer.Info info) {
            // Every mixer is a proxy whose calls come back to invoke on this provider.
            return (Mixer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Mixer.class}, this);
        }

        public Object invoke(Object proxy, Method m, Object[] args) {
            String name = m.getName();
            if (name.equals("getLine")) {
                // Every line asked for is a Clip proxy handled by this same method.
                return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Clip.class}, this);
            } else if (name.equals("getMixerInfo")) {
                return INFO;
            } else if (name.equals("isLineSupported")) {
                return Boolean.TRUE;
            } else if (name.equals("getMaxLines")) {
                // -1 is AudioSystem.NOT_SPECIFIED: no limit on lines.
                return Integer.valueOf(-1);
            }
            // Only clip calls named in this string are recorded; loop also records its count, -1
            // being Clip.LOOP_CONTINUOUSLY.
            if (proxy instanceof Clip && "open start stop close loop".indexOf(name) >= 0) {
                calls.addElement(name.equals("loop") ? "loop " + args[0] : name);
            }
            Class t = m.getReturnType();
            // Primitive returns get zero or false, because a null there would fail when unboxed;
            // any other type gets null.
            return t == boolean.class ? (Object) Boolean.FALSE : t == int.class ? (Object) Integer.valueOf(0)
                    : t == long.class ? (Object) Long.valueOf(0) : t == float.class ? (Object) Float.valueOf(0) : null;
        }
    }

    private AppBuilder app;
    private int sound;

    @BeforeClass
    public static void useTheTestSoundCard() {
        // Java Sound reads this property to choose the clip provider, so it must be set before any
        // clip is made.
        System.setProperty("javax.sound.sampled.Clip", SoundCard.class.getName());
    }

    @Before
    public void setUp() throws Exception {
        // calls is static, so each test starts by clearing what earlier tests recorded.
        SoundCard.calls.removeAllElements();
        app = new AppBuilder();
        // Resource 12 is backed by a wav file named "12", and the setting refers to it by that
        // name.
        app.resource(12, "SOUND", null);
        app.file("12", PhoneRecords.wav());
        sound = app.setting(0, "12", -1);
    }

    private String calls() {
        // The result has the form "[open, start]"; reading clears the list, so each check sees
        // only the calls since the last one.
        String s = SoundCard.calls.toString();
        SoundCard.calls.removeAllElements();
        return s;
    }

    @Test
    public void aSoundPlaysInALoopPausesAndStops() throws Exception {
        // Parameter "1" plays in a loop, recorded as "loop -1".
        int play = app.command(17, new String[] {"1"}, refs(), refs(sound));
        int pause = app.command(20, new String[0], refs(), refs());
        int stop = app.command(16, new String[0], refs(), refs());
        int home = app.screen(0xffffff, false, 0, refs(), "30_1", refs(play), "30_2", refs(pause), "30_3", refs(stop));
        app.screens = refs(home);
        PlayerHarness.start(app);
        // Keys 1, 2 and 3 raise events 30_1, 30_2 and 30_3, bound to play, pause and stop.
        PlayerHarness.key(Canvas.KEY_NUM1);
        assertEquals("[open, loop -1, start]", calls());
        PlayerHarness.key(Canvas.KEY_NUM2);
        assertEquals("[stop]", calls());
        PlayerHarness.key(Canvas.KEY_NUM3);
        assertEquals("[close]", calls());
    }

    /**
     * Played once it does not loop; a new clip ends the one playing; a clip that cannot be played leaves
     * nothing playing; the volume is the setting times ten, and a setting that is no number leaves it.
     */
    @Test
    public void playingRules() throws Exception {
        int once = app.command(17, new String[] {"0"}, refs(), refs(sound));
        int missing = app.command(17, new String[] {"0"}, refs(), refs(app.setting(0, "99", -1)));
        int volume = app.command(19, new String[0], refs(), refs(app.setting(0, "7", -1)));
        int noNumber = app.command(19, new String[0], refs(), refs(app.setting(0, "x", -1)));
        int home = app.screen(0xffffff, false, 0, refs(),
                "30_1", refs(once), "30_2", refs(volume), "30_3", refs(noNumber), "30_4", refs(missing));
        app.screens = refs(home);
        PlayerHarness.start(app);
        PlayerHarness.key(Canvas.KEY_NUM1);
        // The second play closes the first clip before opening its own.
        PlayerHarness.key(Canvas.KEY_NUM1);
        assertEquals("[open, start, close, open, start]", calls());
        PlayerHarness.key(Canvas.KEY_NUM2);
        // The setting 7 gives volume 70.
        assertEquals(70, VideoManager.instance().volume);
        PlayerHarness.key(Canvas.KEY_NUM3);
        assertEquals(70, VideoManager.instance().volume);
        // The file "99" does not exist: the playing clip is closed and nothing new opens.
        PlayerHarness.key(Canvas.KEY_NUM4);
        assertEquals("[close]", calls());
    }

    /**
     * Action 18 plays the widget's clip in its box (the box is black: no video can be shown on this host,
     * so the clip here is a sound); leaving its screen stops the clip.
     */
    @Test
    public void aVideoWidgetPlaysItsClipUntilItsScreenCloses() throws Exception {
        int other = app.screen(0xffffff, false, 0, refs());
        int widget = PhoneRecords.video(app, "", 10, 10, 40, 30, 12, true);
        int play = app.command(18, new String[] {"0"}, refs(widget), refs());
        int home = app.screen(0xffffff, false, 0, refs(widget), "30_1", refs(play), "30_2", refs(PhoneRecords.show(app, other)));
        app.screens = refs(home, other);
        PlayerHarness.start(app);
        PlayerHarness.key(Canvas.KEY_NUM1);
        assertEquals("[open, start]", calls());
        // (20, 20) lies inside the 40 x 30 box at (10, 10); (60, 60) lies outside it.
        assertEquals(0x000000, PlayerHarness.pixel(20, 20));
        assertEquals(0xffffff, PlayerHarness.pixel(60, 60));
        PlayerHarness.key(Canvas.KEY_NUM2);
        assertEquals("[close]", calls());
    }
}
