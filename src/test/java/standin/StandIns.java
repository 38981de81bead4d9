package standin;

import static org.junit.Assert.assertEquals;

/** Starts and stops the stand-in servers around a test class (@BeforeClass / @AfterClass). */
public final class StandIns {
    private StandIns() {
    }

    public static void start() throws Exception {
        PushServer.start();
        PassportServer.start();
        AppServer.start();
        Web.start();
    }

    public static void stop() {
        Web.stop();
        PushServer.stop();
        AppServer.stop();
        assertEquals("session tokens sent in clear", "[]", AppServer.cleartextTokens.toString());
    }
}
