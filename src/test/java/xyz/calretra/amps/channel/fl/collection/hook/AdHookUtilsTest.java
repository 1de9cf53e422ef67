package xyz.calretra.amps.channel.fl.collection.hook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AdHookUtilsTest {

    public interface AdListener {
        String onADClicked(String tag);

        void onADShow();
    }

    static final List<String> calls = new ArrayList<>();

    static class Holder {
        private AdListener j = new AdListener() {
            public String onADClicked(String tag) {
                calls.add("original " + tag);
                return "result " + tag;
            }

            public void onADShow() {
                calls.add("original show");
            }
        };
    }

    public static class AdImpl {
        Holder holder = new Holder();

        public Holder n() {
            return holder;
        }

        public Holder J() {
            return holder;
        }
    }

    static class Inner {
        private AdImpl K = new AdImpl();
        private AdImpl N = K;
    }

    static class InterstitialAd {
        private Inner mIAI = new Inner();
    }

    static class SplashAd {
        private Inner mSPI = new Inner();
    }

    @Test
    public void interstitialClickReachesHookThenOriginal() {
        calls.clear();
        InterstitialAd ad = new InterstitialAd();

        AdHookUtils.hookInterstitialAd(ad, () -> calls.add("hook"));

        assertEquals("result a", ad.mIAI.K.n().j.onADClicked("a"));
        ad.mIAI.K.n().j.onADShow();
        assertEquals(List.of("hook", "original a", "original show"), calls);
    }

    @Test
    public void splashClickReachesHookThenOriginal() {
        calls.clear();
        SplashAd ad = new SplashAd();

        AdHookUtils.hookSplashAd(ad, () -> calls.add("hook"));

        ad.mSPI.N.J().j.onADClicked("s");
        assertEquals(List.of("hook", "original s"), calls);
    }

    @Test
    public void brokenChainLeavesTheOriginalListener() {
        InterstitialAd ad = new InterstitialAd();
        AdListener original = ad.mIAI.K.holder.j;
        ad.mIAI.K = null;

        AdHookUtils.hookInterstitialAd(ad, () -> calls.add("hook"));
        AdHookUtils.hookSplashAd(ad, () -> calls.add("hook"));

        assertSame(original, ad.mIAI.N.holder.j);
    }

    @Test
    public void hookingTwiceWrapsTheFirstProxy() {
        calls.clear();
        InterstitialAd ad = new InterstitialAd();

        AdHookUtils.hookInterstitialAd(ad, () -> calls.add("first"));
        AdHookUtils.hookInterstitialAd(ad, () -> calls.add("second"));

        ad.mIAI.K.n().j.onADClicked("x");
        assertEquals(List.of("second", "first", "original x"), calls);
    }
}
