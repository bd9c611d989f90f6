/*
 * Robolectric tests drive TelaStatus against the board process from PlacaDeTeste, whose status
 * replies carry the two readings set with PlacaDeTeste.leituras. In mode 0 the screen polls the
 * board, shows dir and esq, and animates imageView's tilt and offset through moveImage. Pausing
 * stops the polling, and repeated failed polls close the screen. In mode 1, valorInteiro combines
 * the toggle and the held direction button into a command value. avanca steps the main looper in
 * small slices with the frame clock paused, so polls and animations run on test time.
 */
package com.lanneno.nivelplat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TelaStatusTest {
    @ClassRule
    public static PlacaDeTeste placa = new PlacaDeTeste();

    @Before
    public void framesFollowTheTestClock() {
        // The redraw starts an animation every 250 ms; frames must not advance the clock themselves.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Passes modo as MainActivity does; setup() resumes the screen, which starts the polling.
     */
    static ActivityController<TelaStatus> tela(int modo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TelaStatus.class).putExtra("modo", modo);
        return Robolectric.buildActivity(TelaStatus.class, intent).setup();
    }

    /** Advances the clock in 10 ms steps, so that the loops and animation frames run as they come due. */
    static void avanca(long ms) {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void pollsTheBoardAndTiltsThePlatformUntilPaused() throws Exception {
        // The readings are set before the screen is built, so setup() already shows them.
        PlacaDeTeste.leituras("10", "50");
        ActivityController<TelaStatus> controller = tela(0);
        TelaStatus tela = controller.get();
        assertEquals("10", tela.txtdir.getText().toString());
        assertEquals("50", tela.txtesq.getText().toString());
        avanca(1300);
        controller.pause();
        avanca(300);
        // Readings of dir 10 and esq 50 end at -12°, the same angle that moveImage(50, 10) gives
        // in the table below.
        assertEquals(-12f, tela.imageView.getRotation(), 0.01f);
        assertTrue(tela.imageView.getTranslationY() > 0);

        // Changed after the pause; 1600 ms later, neither the text nor the angle has moved.
        PlacaDeTeste.leituras("30", "30");
        avanca(1600);
        assertEquals("10", tela.txtdir.getText().toString());
        assertEquals(-12f, tela.imageView.getRotation(), 0.01f);
    }

    @Test
    public void readingsBeyondTwoHundredAreClamped() throws Exception {
        PlacaDeTeste.leituras("300", "-250");
        TelaStatus tela = tela(0).get();
        assertEquals("> 200", tela.txtdir.getText().toString());
        assertEquals("< -200", tela.txtesq.getText().toString());
    }

    @Test
    public void shortOrNonNumericRepliesAreIgnored() throws Exception {
        // A non-numeric reading, and below it a reply with a single value, are both ignored
        // without closing the screen.
        PlacaDeTeste.leituras("x", "5");
        TelaStatus tela = tela(0).get();
        avanca(240);
        tela.atualizaStatus("24,25,7");
        assertFalse(tela.isFinishing());
        // A valid reply shows within 120 ms, so the bad replies didn't stop the polling.
        PlacaDeTeste.leituras("8", "9");
        avanca(120);
        assertEquals("8", tela.txtdir.getText().toString());
        assertEquals("9", tela.txtesq.getText().toString());
    }

    @Test
    public void fiveFailedPollsCloseTheScreen() {
        PlacaDeTeste.silenciosa(() -> {
            TelaStatus tela = tela(0).get();
            // After 360 ms of failures the screen is still open; 120 ms more brings the error
            // toast and the finish.
            avanca(3 * 120);
            assertFalse(tela.isFinishing());
            avanca(120);
            assertEquals("ERRO DE COMUNICAÇÃO!", ShadowToast.getTextOfLatestToast());
            assertTrue(tela.isFinishing());
        });
    }

    @Test
    public void moveImageTiltsTowardTheHigherSideAndLevels() {
        TelaStatus tela = tela(0).pause().get();
        // Rows are {first argument, second argument, expected degrees}: 0.3° for each unit by
        // which the second exceeds the first, capped at ±30°. For example, {10, 50} gives 12, {0,
        // 130} gives 39, capped to 30, and {200, 0} gives -30. The row {-5, 100} shows that a
        // negative reading leaves the image level.
        float[][] passos = {{10, 50, 12}, {20, 20, 0}, {50, 10, -12}, {20, 20, 0}, {200, 0, -30},
                {0, 10, 3}, {0, 80, 24}, {0, 130, 30}, {-5, 100, 0}};
        for (float[] passo : passos) {
            tela.moveImage(passo[0], passo[1]);
            avanca(300);
            assertEquals(passo[2], tela.imageView.getRotation(), 0.01f);
        }
    }

    @Test
    public void manualStepsChangeAReadingAndRedrawAtOnce() {
        TelaStatus tela = tela(0).pause().get();
        // Each call moves one reading by 1 and redraws at once: esq 2 and dir 1 tilt the image to
        // -0.3° once the animation ends.
        tela.maisesq(null);
        tela.maisesq(null);
        tela.maisdir(null);
        assertEquals("2.0", tela.txtesq.getText().toString());
        assertEquals("1.0", tela.txtdir.getText().toString());
        avanca(300);
        assertEquals(-0.3f, tela.imageView.getRotation(), 0.01f);
        tela.menosesq(null);
        tela.menosdir(null);
        assertEquals("1.0", tela.txtesq.getText().toString());
        assertEquals("0.0", tela.txtdir.getText().toString());
    }

    @Test
    public void tappingTheImageLevelsIt() {
        TelaStatus tela = tela(0).pause().get();
        tela.moveImage(50, 10);
        avanca(300);
        // A tap levels the tilted image within 20 ms, in both angle and offset.
        tela.imageView.performClick();
        avanca(20);
        assertEquals(0f, tela.imageView.getRotation(), 0.01f);
        assertEquals(0f, tela.imageView.getTranslationY(), 0.01f);
    }

    static void toque(View botao, int acao) {
        // A bare event at (0, 0) with only the action set is enough for the buttons' touch
        // listeners.
        botao.dispatchTouchEvent(MotionEvent.obtain(0, 0, acao, 0, 0, 0));
    }

    @Test
    public void holdToMoveButtonsMakeTheCommandValue() {
        TelaStatus tela = tela(1).get();
        // In mode 1, with nothing held, the value is 1.
        assertEquals(1, tela.valorInteiro());
        // The toggle adds 2; desce adds 32, sobe 16, esq 8 and dir 4. The latest button pressed
        // wins even while another is still down, and releasing it drops the direction value
        // altogether.
        tela.toggle_modo.setChecked(true);
        toque(tela.bt_desce, MotionEvent.ACTION_DOWN);
        assertEquals(32 + 2 + 1, tela.valorInteiro());
        toque(tela.bt_sobe, MotionEvent.ACTION_DOWN);
        assertEquals(16 + 2 + 1, tela.valorInteiro());
        toque(tela.bt_sobe, MotionEvent.ACTION_UP);
        toque(tela.bt_esq, MotionEvent.ACTION_DOWN);
        assertEquals(8 + 2 + 1, tela.valorInteiro());
        toque(tela.bt_dir, MotionEvent.ACTION_DOWN);
        assertEquals(4 + 2 + 1, tela.valorInteiro());
        toque(tela.bt_dir, MotionEvent.ACTION_UP);
        assertEquals(2 + 1, tela.valorInteiro());
    }
}
