package br.com.belrenex.taxi.drivermachine;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * O SystemClock dos testes (robolectric.properties): sleep espera de verdade, como no aparelho, e o relogio falso anda
 * o mesmo tanto. Sem isso o laco do polling (SystemClock.sleep(1000)) adiantaria o relogio sem esperar, e as contagens
 * do looper principal (a oferta de corrida) venceriam todas de uma vez.
 */
@Implements(SystemClock.class)
public class RelogioDoAparelho extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            // It waits for real first and then moves the fake clock by the same amount. An
            // interrupt keeps its flag and still advances the clock.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowPausedSystemClock.sleep(millis);
    }
}
