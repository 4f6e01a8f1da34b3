package galtatro.blancs.cmr.examen.pageweb;

public class urlurl {
    /** The server's base URL: by default the stubs/ server on this machine. */
    public static String urlServeur = "http://127.0.0.1:18090";
}
