package standin;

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
    }
}
