package com.jaldelor.chat;
import org.junit.Test; import org.junit.runner.RunWith; import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class ZzProbeTest {
  @Test public void probe() {
    long a = System.currentTimeMillis(), s = android.os.SystemClock.uptimeMillis();
    ChatTesting.pass(2000);
    System.out.println("PROBE wall " + (System.currentTimeMillis() - a) + " uptime " + (android.os.SystemClock.uptimeMillis() - s) + " now " + a);
  }
}
