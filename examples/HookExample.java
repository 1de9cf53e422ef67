// Hook utilities: an ad object whose field chain holds the SDK's click listener; after the
// hook a click on the held listener reaches the hook listener and then the original one.
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xyz.calretra.amps.channel.fl.collection.hook.AdHookUtils;

@RunWith(RobolectricTestRunner.class)
public class HookExample {

    public interface AdListener {
        void onADClicked();
    }

    static class Holder {
        private AdListener j = () -> System.out.println("[hook] original listener: onADClicked");
    }

    public static class AdImpl {
        private final Holder holder = new Holder();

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
    public void hookClicks() {
        InterstitialAd interstitial = new InterstitialAd();
        AdHookUtils.hookInterstitialAd(interstitial, () -> System.out.println("[hook] interstitial hook listener: real click"));
        interstitial.mIAI.K.n().j.onADClicked();

        SplashAd splash = new SplashAd();
        AdHookUtils.hookSplashAd(splash, () -> System.out.println("[hook] splash hook listener: real click"));
        splash.mSPI.N.J().j.onADClicked();
    }
}
